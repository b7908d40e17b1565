package com.peldenix.teacher.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.BannerBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.StringUtils;

/**
 * Banner carousel of the school news list: one page per banner showing its picnav image, with
 * the banner's name in the bottom bar. A click reports the index in the list given to setSource.
 */
public class SimpleImageBanner extends BaseBanner<BannerBean, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is asked for at screen width; the default picture shows while it loads and
        // when picnav is empty.
        int width = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.getInstance().displayImage(StringUtils.ImageUrlStitched(mDatas.get(position).getPicnav(), width),
                imageView, ImageLoaderUtils.getOptions(R.mipmap.default_pic));
        return imageView;
    }

    @Override
    public void onTitleSelect(TextView tv, int position) {
        tv.setText(mDatas.get(position).getName());
    }
}
