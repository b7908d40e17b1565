// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr): also allows a pull up when the
// content is scrolled to its bottom.
package in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

	public static boolean canChildScrollDown(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			int count = list.getChildCount();
			return count > 0 && (list.getLastVisiblePosition() < list.getCount() - 1
					|| list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
		}
		return view.canScrollVertically(1);
	}

	public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
		return !canChildScrollDown(content);
	}

	@Override
	public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
		return checkContentCanBePulledUp(frame, content, footer);
	}
}
