/*
 * Clickable profile row made of a text label and a user icon view, inflated from a shared layout.
 * Every constructor inflates the layout into this LinearLayout and looks up both children, so the
 * setters work whether the row is built in code or declared in XML. The icon can come from a
 * drawable resource, a bitmap, or a URL that the universal image loader fetches asynchronously.
 */
package com.peldenix.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.utils.ImageLoaderUtils;

public class InfoHeadItem extends LinearLayout{

    private TextView                              txtHeadAttribute;
    private CircleImageView                       imgHeadAttribute;

    public InfoHeadItem(Context context) {
        super(context);
        init(context);
    }

    public InfoHeadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoHeadItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        // attachToRoot true makes the layout's views children of this row; without it the lookups
        // below would return null.
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_info_head_item, this, true);

        txtHeadAttribute = (TextView)findViewById(R.id.txtHeadAttribute);
        imgHeadAttribute = (CircleImageView)findViewById(R.id.imgHeadAttribute);

        // The row itself is made focusable and clickable so a listener set on it receives taps,
        // not just its children.
        setFocusable(true);

        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate runs only when this view is inflated from XML. Built in code, both
        // fields are set in init instead.
        super.onFinishInflate();

        txtHeadAttribute = (TextView)findViewById(R.id.txtHeadAttribute);
        imgHeadAttribute = (CircleImageView)findViewById(R.id.imgHeadAttribute);
    }

    public void setAttributeText(String strAttribute){
        txtHeadAttribute.setText(strAttribute);
    }

    public void setUserIcon(int sourceId)
    {
        imgHeadAttribute.setImageResource(sourceId);
    }

    public void setUserIcon(Bitmap bitmap)
    {
        imgHeadAttribute.setImageBitmap(bitmap);
    }

    public void setUserIcon(String strUrl){

        // The loader's singleton must have been initialised before this call. The image arrives
        // asynchronously, and the default user icon resource is passed through the display
        // options.
        ImageLoader.getInstance().displayImage(strUrl, imgHeadAttribute, ImageLoaderUtils.getOptions(R.mipmap.user_default_icon));
    }
}
