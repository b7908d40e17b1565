// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr): decides on and starts a refresh.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

	/** Whether a pull down may start now. */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** Called when a refresh starts; the caller ends it with frame.refreshComplete(). */
	void onRefreshBegin(PtrFrameLayout frame);
}
