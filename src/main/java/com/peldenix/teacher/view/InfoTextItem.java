/*
 * Clickable row that pairs a label text with a value text. Each constructor inflates the row's own
 * layout and finds both text views, so the two setters work whether the row is created in code or
 * in XML, and onFinishInflate repeats the same lookups.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class InfoTextItem extends LinearLayout{

    private TextView          txtStringAttribute;
    private TextView          txtStringValue;

    public InfoTextItem(Context context) {
        super(context);

        init(context);
    }

    public InfoTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public InfoTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context){

        // Inflating with this as the attached root adds the layout's views as children of the row,
        // which is what lets findViewById below find them.
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_info_text_item, this, true);

        txtStringAttribute = (TextView)findViewById(R.id.txtStringAttribute);
        txtStringValue     = (TextView)findViewById(R.id.txtStringValue);

        // Focus and click are enabled on the whole row, so a click listener attached to it fires
        // for taps anywhere on the row.
        setFocusable(true);

        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only when inflated from XML. Built in code, the text fields are
        // looked up in init instead.
        super.onFinishInflate();

        txtStringAttribute = (TextView)findViewById(R.id.txtStringAttribute);
        txtStringValue     = (TextView)findViewById(R.id.txtStringValue);
    }

    public void setAttributeText(String strAttribute){
        txtStringAttribute.setText(strAttribute);
    }

    public void setValueText(String strValue){
        txtStringValue.setText(strValue);
    }
}
