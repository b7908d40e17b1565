/*
 * A clickable row that shows a label and a circular user picture, which can be set from a resource
 * id, a bitmap or a URL.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtil;

public class UserinfoIconItem extends LinearLayout {
	private TextView txtAttribute;
	private CircleImageView imgValue;

	public UserinfoIconItem(Context context, AttributeSet set) {
		super(context, set);
		// Attaching to this makes the layout's views children of the item itself.
		LayoutInflater.from(context).inflate(R.layout.layout_usericon_item,
				this, true);
		setFocusable(true);
		setClickable(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child lookups happen here, after XML inflation finishes, so the setters rely on the
		// item having been inflated from a layout.
		txtAttribute = (TextView) findViewById(R.id.txt_attribute);
		imgValue = (CircleImageView) findViewById(R.id.img_value);
	}

	public void setAttributeText(String strAttribute) {
		txtAttribute.setText(strAttribute);
	}

	public void setUserIcon(int sourceId) {
		imgValue.setImageResource(sourceId);
	}

	public void setUserIcon(Bitmap bitmap) {
		imgValue.setImageBitmap(bitmap);
	}

	public void setUserIcon(String strUrl) {
		ImageLoaderUtil.loadImage(strUrl, imgValue);
	}
}
