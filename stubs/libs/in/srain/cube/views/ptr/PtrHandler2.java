// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr): adds loading more at the bottom.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

	/** Whether a pull up may start now. */
	boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

	/** Called when loading more starts; the caller ends it with frame.refreshComplete(). */
	void onLoadMoreBegin(PtrFrameLayout frame);
}
