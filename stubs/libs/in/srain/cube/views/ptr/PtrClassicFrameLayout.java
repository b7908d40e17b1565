// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr): PtrFrameLayout with a text
// header (with the time of the last refresh) and a text footer.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	private static final String PREFS_NAME = "cube_ptr_classic_last_update";

	private final TextView headerView;
	private final TextView footerView;
	private String lastUpdateTimeKey;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header and footer here are plain text views, unlike ultra-ptr's classic header,
		// which also shows a rotating arrow and a progress indicator.
		headerView = makeTextView(context);
		footerView = makeTextView(context);
		setHeaderView(headerView);
		setFooterView(footerView);
		onUIStateChange(false, STATE_IDLE);
		onUIStateChange(true, STATE_IDLE);
	}

	private static TextView makeTextView(Context context) {
		TextView view = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		return view;
	}

	/** The header shows when the screen of this object (by its class) last refreshed. */
	public void setLastUpdateTimeRelateObject(Object object) {
		lastUpdateTimeKey = object.getClass().getName();
		onUIStateChange(false, STATE_IDLE);
	}

	@Override
	protected void onUIStateChange(boolean footer, int state) {
		if (footer) {
			footerView.setText(state == STATE_LOADING ? "加载中..."
					: state == STATE_RELEASE_TO_START ? "释放加载更多" : "上拉加载更多");
			return;
		}
		String text = state == STATE_LOADING ? "加载中..."
				: state == STATE_RELEASE_TO_START ? "释放刷新" : "下拉刷新";
		long lastUpdate = lastUpdateTimeKey == null ? 0 : prefs().getLong(lastUpdateTimeKey, 0);
		if (lastUpdate > 0) {
			text += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(lastUpdate));
		}
		headerView.setText(text);
	}

	@Override
	protected void onRefreshComplete(boolean loadMore) {
		if (!loadMore && lastUpdateTimeKey != null) {
			prefs().edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
		}
		super.onRefreshComplete(loadMore);
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
