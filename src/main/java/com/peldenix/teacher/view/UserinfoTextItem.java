/*
 * A clickable row that shows a label and a value text, both set by the caller.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class UserinfoTextItem extends LinearLayout {
	private TextView txtAttribute;
	private TextView txtValue;
	
	public UserinfoTextItem(Context context,AttributeSet set){
		super(context,set);
		LayoutInflater.from(context).inflate(R.layout.layout_userinfo_item, this, true);
		setFocusable(true);
		setClickable(true);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are found here and not in the constructor, so the setters need the item to
		// have been inflated from XML, which triggers this callback.
		txtAttribute = (TextView) findViewById(R.id.txt_attribute);
		txtValue = (TextView) findViewById(R.id.txt_value);
	}
	public void setAttributeText(String strAttribute){
		txtAttribute.setText(strAttribute);
	}
	public void setValueText(String strValue){
		txtValue.setText(strValue);
	}
}
