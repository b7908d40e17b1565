/*
 * Title bar that inflates its layout into itself and keeps the back, title, comment and more
 * views, found by id. Every constructor runs init, so the setters work right after construction.
 * Each setter changes one of those views, and each click setter wraps the caller's listener in a
 * View.OnClickListener on the matching view.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenix.teacher.R;

/**
 * 顶部标题栏: back (img_bar_back), title (txt_bar_title), comment (txt_bar_comment) and more
 * (img_bar_more). Callers may also look the children up by id and set their own listeners.
 */
public class TopBar extends RelativeLayout {

	private ImageView imgBarBack;
	private TextView txtBarTitle;
	private TextView txtBarComment;
	private ImageView imgBarMore;

	public TopBar(Context context) {
		super(context);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Attaching to this view puts the layout's views inside the bar, so the findViewById calls
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_top_bar, this, true);
		// The bar's colour, unless the layout that holds it gives one
		if (getBackground() == null) {
			// By this point super has applied any background given in the holding layout's
			// attributes, which is how the null check sees it.
			setBackgroundResource(R.color.colorPrimary);
		}
		// These four ids must exist in layout_top_bar, because the setters below use the fields
		// directly.
		imgBarBack = (ImageView) findViewById(R.id.img_bar_back);
		txtBarTitle = (TextView) findViewById(R.id.txt_bar_title);
		txtBarComment = (TextView) findViewById(R.id.txt_bar_comment);
		imgBarMore = (ImageView) findViewById(R.id.img_bar_more);
	}

	/** 标题 */
	public void setTitle(String title) {
		txtBarTitle.setText(title);
	}

	public void setBackVisibility(int visibility) {
		imgBarBack.setVisibility(visibility);
	}

	public void setCommentVisibility(int visibility) {
		txtBarComment.setVisibility(visibility);
	}

	public void setMoreVisibility(int visibility) {
		imgBarMore.setVisibility(visibility);
	}

	public void setCommentText(String text) {
		txtBarComment.setText(text);
	}

	public void setCommentTextColor(int color) {
		txtBarComment.setTextColor(color);
	}

	public void setCommentBackGroundColor(int color) {
		txtBarComment.setBackgroundColor(color);
	}

	public void setBackOnClickListener(final BackClickListener listener) {
		// Each call replaces the back view's click listener, including one a caller set directly
		// by id.
		imgBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setCommentOnClickListener(final CommentClickListener listener) {
		txtBarComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setMoreOnClickListener(final MoreClickListener listener) {
		imgBarMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	/** 返回点击 */
	public interface BackClickListener {
		void onClick(View view);
	}

	/** 评论点击 */
	public interface CommentClickListener {
		void onClick(View view);
	}

	/** 更多点击 */
	public interface MoreClickListener {
		void onClick(View view);
	}
}
