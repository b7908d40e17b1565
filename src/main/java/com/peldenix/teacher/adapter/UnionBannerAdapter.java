/*
 * Supplies a ViewPager with one ImageView page per banner bean, and page clicks open the matching
 * article. With more than one bean there are two extra pages: page 0 shows the last bean, the last
 * page shows the first bean, and page p in between shows bean p-1. Each page's view is built and
 * added to the pager the first time instantiateItem asks for it, then kept in imgViews, because
 * destroyItem removes nothing. A click maps the page back to a bean with the same rule and starts
 * PhotoActivity for type 1 or NewsActivity otherwise, passing the bean id as "articleId".
 */
package com.peldenix.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldenix.teacher.activity.NewsActivity;
import com.peldenix.teacher.activity.PhotoActivity;
import com.peldenix.teacher.bean.UnionBannerBean;
import com.peldenix.teacher.utils.ImageLoaderUtil;

import java.util.List;

public class UnionBannerAdapter extends PagerAdapter {

    private Context     mContext;
    private List<UnionBannerBean> adList;
    /**
     * One slot per page, filled lazily and kept for the adapter's life; its length is fixed here,
     * so later changes to adList do not change the page count.
     */
    private ImageView[] imgViews;
    private int         count = 0;

    public UnionBannerAdapter(Context context, List<UnionBannerBean> adList) {
        mContext = context;
        this.adList = adList;

        // with more than one banner, a copy is added at each end for endless scrolling
        if (adList.size() > 1) {
            // Example: 3 beans give count 5, where page 0 is bean 2, pages 1 to 3 are beans 0 to
            // 2, and page 4 is bean 0.
            count = adList.size() + 2;
        } else {
            // One bean gives a single page with no copies, and an empty list gives zero pages and
            // an empty array.
            count = adList.size();
        }
        imgViews = new ImageView[count];
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the ImageView itself, so the page key and the page view are the
        // same object.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A later call for the same page returns the cached view without adding it to the
        // container again.
        if (imgViews[position] == null) {
            imgViews[position] = new ImageView(mContext);
            imgViews[position].setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewPager) container).addView(imgViews[position]);

            imgViews[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i;
                    // Page 0 is the copy of the last bean and the last page is the copy of the
                    // first bean; with a single page, position 0 gives index size-1, which is 0.
                    if (position == 0) {
                        i = adList.size() - 1;
                    } else if (position == getCount() - 1) {
                        i = 0;
                    } else {
                        i = position - 1;
                    }
                    UnionBannerBean item = adList.get(i);
                    if (item.getType() == 1) {
                        Intent intentDet = new Intent(mContext, PhotoActivity.class);
                        intentDet.putExtra("articleId", item.getId());
                        mContext.startActivity(intentDet);
                    } else {
                        Intent intentDet = new Intent(mContext, NewsActivity.class);
                        intentDet.putExtra("articleId", item.getId());
                        mContext.startActivity(intentDet);
                    }
                }
            });
        }

        // An image is requested only while the view has no drawable, so re-instantiating a page
        // does not reload it.
        if (imgViews[position].getDrawable() == null) {
            if (position == 0) {
                ImageLoaderUtil.loadImage(adList.get(adList.size() - 1).getPicnav(), imgViews[position]);
            } else if (position == getCount() - 1) {
                ImageLoaderUtil.loadImage(adList.get(0).getPicnav(), imgViews[position]);
            } else {
                ImageLoaderUtil.loadImage(adList.get(position - 1).getPicnav(), imgViews[position]);
            }
        }
        return imgViews[position];
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
