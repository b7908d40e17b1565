/*
 * Shows a union list in which banner entries come first and news entries follow, each row using
 * the same card sized to the screen width with a height fixed from that width. Position p below
 * the banner count reads mBanners.get(p), and larger positions read mNews at p minus the banner
 * count. Each row's child views are looked up once and kept in a holder as the view's tag, and
 * every bind rewrites the picture and all four texts so recycled rows show no stale data.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.BannerBean;
import com.peldenix.teacher.beans.NewsBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.StringUtils;

import java.util.List;

/**
 * 作用：首页-工会的 Adapter
 */
public class HomeUnionAdapter extends BaseAdapter {
    /**
     * 上下文操作类
     */
    private Context mContext;
    /**
     * LayoutInflater
     */
    private LayoutInflater mLayoutInflater;
    /**
     * 列表的数据
     */
    private List<NewsBean> mNews;
    /**
     * 广告数据
     */
    private List<BannerBean> mBanners;
    /**
     * 设置默认长宽
     */
    private int mWidth = 0, mHeight = 0;

    public HomeUnionAdapter(Context context, List<BannerBean> banners, List<NewsBean> news) {
        this.mContext = context;
        this.mBanners = banners;
        this.mNews = news;
        // The card width is the screen width in pixels; the height divides before multiplying, so
        // it is rounded down: 1080 gives 1080 / 15 = 72, times 8 = 576, while 1000 gives 66 * 8 =
        // 528.
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = mWidth / 15 * 8;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Null lists count as empty, e.g. 2 banners and 3 news give 5 rows.
        return (mBanners == null ? 0 : mBanners.size()) + (mNews == null ? 0 : mNews.size());
    }

    @Override
    public Object getItem(int position) {
        // No data object is returned; the bean must be found from the position with the
        // banner-first rule used in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeUnionHolder homeUnionHolder = null;
        if (convertView == null) {
            homeUnionHolder = new HomeUnionHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapter_union_news_item, parent, false);
            homeUnionHolder.itemView = convertView.findViewById(R.id.layUnionItem);
            // The computed size is forced on the item container once at inflation; recycled views
            // keep it.
            ViewGroup.LayoutParams lp = homeUnionHolder.itemView.getLayoutParams();
            lp.height = mHeight;
            lp.width = mWidth;
            homeUnionHolder.itemView.setLayoutParams(lp);
            homeUnionHolder.imgUnionItemBg = (ImageView) convertView.findViewById(R.id.imgUnionItemBg);
            homeUnionHolder.imgUnionLine = (ImageView) convertView.findViewById(R.id.imgUnionLine);
            homeUnionHolder.imgUnionLineTwo = (ImageView) convertView.findViewById(R.id.imgUnionLineTwo);
            homeUnionHolder.txtUnionItemName = (TextView) convertView.findViewById(R.id.txtUnionItemName);
            homeUnionHolder.txtUnionItemShortContext = (TextView) convertView.findViewById(R.id.txtUnionItemShortContext);
            homeUnionHolder.txtUnionItemAgree = (TextView) convertView.findViewById(R.id.txtUnionItemAgree);
            homeUnionHolder.txtUnionItemRead = (TextView) convertView.findViewById(R.id.txtUnionItemRead);
            convertView.setTag(homeUnionHolder);
        } else {
            homeUnionHolder = (HomeUnionHolder) convertView.getTag();
        }

        // The second line image is hidden on the first row only and shown on every other row.
        if (position == 0) {
            homeUnionHolder.imgUnionLineTwo.setVisibility(View.GONE);
        } else {
            homeUnionHolder.imgUnionLineTwo.setVisibility(View.VISIBLE);
        }

        // Example with 2 banners and 3 news: positions 0 and 1 are banners, and position 4 reads
        // mNews.get(4 - 2).
        if (mBanners != null && position < mBanners.size()) {
            // A null or empty picnav shows the bundled default background instead of starting a
            // load.
            if (mBanners.get(position).getPicnav() == null || mBanners.get(position).getPicnav().isEmpty()) {
                homeUnionHolder.imgUnionItemBg.setImageResource(R.mipmap.bg_union_default);
            } else {
                ImageLoader.getInstance().displayImage(
                        StringUtils.ImageUrlStitched(mBanners.get(position).getPicnav(), mWidth, mHeight),
                        homeUnionHolder.imgUnionItemBg);
            }
            homeUnionHolder.txtUnionItemName.setText(mBanners.get(position).getName());
            homeUnionHolder.txtUnionItemShortContext.setText(mBanners.get(position).getShortContent());
            // Appending an empty string turns each count into a String before it reaches setText.
            homeUnionHolder.txtUnionItemAgree.setText(mBanners.get(position).getPraiseNum() + "");
            homeUnionHolder.txtUnionItemRead.setText(mBanners.get(position).getReadNum() + "");
        } else {
            NewsBean newsBean = null;
            if (mBanners == null) {
                newsBean = mNews.get(position);
            } else {
                newsBean = mNews.get(position - mBanners.size());
            }
            // A null or empty picture shows the default background; otherwise the URL is loaded
            // with options built from that same default drawable.
            if (newsBean.getPic() == null || newsBean.getPic().isEmpty()) {
                ImageLoaderUtils.displayFromDrawable(R.mipmap.bg_union_default, homeUnionHolder.imgUnionItemBg);
            } else {
                ImageLoader.getInstance().displayImage(
                        StringUtils.ImageUrlStitched(newsBean.getPic(), mWidth, mHeight),
                        homeUnionHolder.imgUnionItemBg,
                        ImageLoaderUtils.getOptions(R.mipmap.bg_union_default));
            }
            homeUnionHolder.txtUnionItemName.setText(newsBean.getName());
            homeUnionHolder.txtUnionItemShortContext.setText(newsBean.getShortContent());
            homeUnionHolder.txtUnionItemAgree.setText(newsBean.getPraiseNum() + "");
            homeUnionHolder.txtUnionItemRead.setText(newsBean.getReadNum() + "");
        }
        return convertView;
    }

    private class HomeUnionHolder {
        private ImageView imgUnionItemBg;
        private ImageView imgUnionLine;
        private ImageView imgUnionLineTwo;
        private TextView txtUnionItemName;
        private TextView txtUnionItemShortContext;
        private TextView txtUnionItemAgree;
        private TextView txtUnionItemRead;
        private View itemView;
    }
}
