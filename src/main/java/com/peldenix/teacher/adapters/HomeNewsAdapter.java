/*
 * Feeds a home-screen list that shows an optional banner header row followed by news rows, each
 * news entry drawn either as a one-picture text row or as a three-picture row depending on its
 * type. The banner-then-news position mapping is worked out separately in getCount,
 * getItemViewType and getView, so the three must keep agreeing: when banners exist, list position
 * p maps to news index p - 1, otherwise to p. If there are neither banners nor news, one blank
 * placeholder row is shown. Rows are recycled per view type, and each row type keeps its looked-up
 * child views in a holder stored as the view's tag.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.banner.SimpleImageBanner;
import com.peldenix.teacher.beans.BannerBean;
import com.peldenix.teacher.beans.NewsBean;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.StringUtils;

import java.util.List;

/**
 * 作用：首页-校园新闻/校园相册
 */
public class HomeNewsAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 资讯数据
     */
    private List<NewsBean> mNews;
    /**
     * 广告数据
     */
    private List<BannerBean> mBanners;
    /**
     * LayoutInflater
     */
    private LayoutInflater mLayoutInflater;
    /**
     * 列表项类型
     */
    private final int ITEM_HEADER = 0, ITEM_NEWS = 1, ITEM_PHOTO = 2, ITEM_BLANK = 3;
    /**
     * Banner点击事件
     */
    private BaseBanner.OnItemClickL mBannerItemClick;
    /**
     * 图片加载长宽
     */
    private int mWidth = 120;

    /**
     * Both lists are held by reference, so later changes the caller makes to them are read on the
     * next redraw.
     */
    public HomeNewsAdapter(Context context, List<BannerBean> banners, List<NewsBean> news, BaseBanner.OnItemClickL bannerItemClick) {
        this.mContext = context;
        this.mBanners = banners;
        this.mNews = news;
        // The 120 default is replaced here by MeasureUtil.dip2px(context, 120); this one value is
        // used as both width and height when building news picture URLs.
        this.mWidth = MeasureUtil.dip2px(context, 120);
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mBannerItemClick = bannerItemClick;
    }

    @Override
    public int getCount() {
        // Starts at one so that with no banners and no news a single blank row remains.
        int length = 1;

        if ((mBanners != null && mBanners.size() != 0) || (mNews != null && mNews.size() != 0)) {
            // Example: 3 banners and 5 news give 1 + 5 = 6 rows; with banners present but mNews
            // null the count stays 1, the header alone.
            if (mBanners != null && mBanners.size() != 0) {
                if (mNews != null) {
                    length = 1 + mNews.size();
                }
            } else {
                // Reached only when banners are null or empty and the outer test proved mNews
                // non-empty, so 5 news give exactly 5 rows with no header.
                length = mNews.size();
            }
        }

        return length;
    }

    @Override
    public int getViewTypeCount() {
        // One type per constant ITEM_HEADER to ITEM_BLANK; those values 0 to 3 must stay below
        // this count because the list keeps a separate recycle pool for each type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors the branches of getCount; news rows are split by NewsBean.getType(): 0 draws a
        // text news row, any other value a picture row.
        if ((mBanners != null && mBanners.size() != 0) || (mNews != null && mNews.size() != 0)) {
            if (mBanners != null && mBanners.size() != 0) {
                // Position 0 is the banner header only when banners exist; later positions shift
                // back by one, e.g. position 4 reads mNews.get(3).
                if (position == 0) {
                    return ITEM_HEADER;
                } else {
                    if (mNews.get(position - 1).getType() == 0) {
                        return ITEM_NEWS;
                    } else {
                        return ITEM_PHOTO;
                    }
                }
            } else {
                if (mNews.get(position).getType() == 0) {
                    return ITEM_NEWS;
                } else {
                    return ITEM_PHOTO;
                }
            }
        } else {
            // Both lists empty or null: the single row from getCount is the blank placeholder.
            return ITEM_BLANK;
        }
    }

    @Override
    public Object getItem(int position) {
        // No data object is returned; code that needs the bean must map the position into mNews
        // itself, applying the same header offset.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeBannerHolder homeBannerHolder = null;
        HomeNewsHolder homeNewsHolder = null;
        HomePhotoNewsHolder homePhotoNewsHolder = null;
        // The type drives both the layout inflated for a new view and the holder cast for a
        // recycled one.
        int type = getItemViewType(position);
        // A new view is inflated for this type, its child views are found once and stored in a
        // holder set as the tag, so recycled views skip findViewById.
        if (convertView == null) {
            switch (type) {
                case ITEM_HEADER:
                    homeBannerHolder = new HomeBannerHolder();
                    convertView = mLayoutInflater.inflate(R.layout.layout_banner_view, parent, false);
                    homeBannerHolder.banner = (SimpleImageBanner) convertView.findViewById(R.id.sibBanner);
                    // The click listener is attached only when the header view is created; a
                    // recycled header keeps it.
                    homeBannerHolder.banner.setOnItemClickL(mBannerItemClick);
                    convertView.setTag(homeBannerHolder);
                    break;
                case ITEM_NEWS:
                    homeNewsHolder = new HomeNewsHolder();
                    convertView = mLayoutInflater.inflate(R.layout.adapter_school_news_item, parent, false);
                    homeNewsHolder.imgNewsIcon = (ImageView) convertView.findViewById(R.id.imgNewsIcon);
                    homeNewsHolder.imgNewsPlayIcon = (ImageView) convertView.findViewById(R.id.imgNewsPlayIcon);
                    homeNewsHolder.txtNewsTitle = (TextView) convertView.findViewById(R.id.txtNewsTitle);
                    homeNewsHolder.txtNewsShortContent = (TextView) convertView.findViewById(R.id.txtNewsShortContent);
                    homeNewsHolder.txtAgreeNewsCount = (TextView) convertView.findViewById(R.id.txtAgreeNewsCount);
                    homeNewsHolder.txtLookNewsCount = (TextView) convertView.findViewById(R.id.txtLookNewsCount);
                    convertView.setTag(homeNewsHolder);
                    break;
                case ITEM_PHOTO:
                    homePhotoNewsHolder = new HomePhotoNewsHolder();
                    convertView = mLayoutInflater.inflate(R.layout.adapter_school_photo_item, parent, false);
                    homePhotoNewsHolder.imgHomeListPhotoOne = (ImageView) convertView.findViewById(R.id.imgHomeListPhotoOne);
                    homePhotoNewsHolder.imgHomeListPhotoTwo = (ImageView) convertView.findViewById(R.id.imgHomeListPhotoTwo);
                    homePhotoNewsHolder.imgHomeListPhotoThree = (ImageView) convertView.findViewById(R.id.imgHomeListPhotoThree);
                    homePhotoNewsHolder.txtHomeListPhotoName = (TextView) convertView.findViewById(R.id.txtHomeListPhotoName);
                    homePhotoNewsHolder.txtHomeListPhotoAgree = (TextView) convertView.findViewById(R.id.txtHomeListPhotoAgree);
                    homePhotoNewsHolder.txtHomeListPhotoReader = (TextView) convertView.findViewById(R.id.txtHomeListPhotoReader);
                    convertView.setTag(homePhotoNewsHolder);
                    break;
                // The blank row gets no holder and no tag; nothing in it is bound later.
                case ITEM_BLANK:
                    convertView = mLayoutInflater.inflate(R.layout.adapter_blank_data_item, parent, false);
                    break;
            }
        } else {
            // The list hands back a view that was created for the same type, so the tag cast
            // matches; the blank type needs no lookup.
            switch (type) {
                case ITEM_HEADER:
                    homeBannerHolder = (HomeBannerHolder) convertView.getTag();
                    break;
                case ITEM_NEWS:
                    homeNewsHolder = (HomeNewsHolder) convertView.getTag();
                    break;
                case ITEM_PHOTO:
                    homePhotoNewsHolder = (HomePhotoNewsHolder) convertView.getTag();
                    break;
            }
        }

        if (type == ITEM_HEADER) {
            // Every bind sets the banner source again and starts scrolling; the check below then
            // overrides scrolling for short lists.
            homeBannerHolder.banner.setSelectAnimClass(ZoomInEnter.class).setSource(mBanners).startScroll();
            // The header only appears with at least one banner, so this is the single-banner case:
            // nothing to cycle, so auto scroll is turned off and paused, while two or more banners
            // keep it running.
            if (mBanners.size() < 2) {
                homeBannerHolder.banner.setAutoScrollEnable(false);
                homeBannerHolder.banner.pauseScroll();
            } else {
                homeBannerHolder.banner.setAutoScrollEnable(true);
                homeBannerHolder.banner.startScroll();
            }
        } else if (type == ITEM_BLANK) {

        } else {
            NewsBean news = null;

            // Same offset rule as getItemViewType: with banners, position p reads mNews.get(p -
            // 1).
            if (mBanners != null && mBanners.size() != 0) {
                news = mNews.get(position - 1);
            } else {
                news = mNews.get(position);
            }

            if (type == ITEM_NEWS) {
                // For a null picture the pending load on this reused ImageView is cancelled and
                // the view cleared, so a previous row's image neither stays nor arrives late.
                if (news.getPic() != null) {
                    ImageLoader.getInstance().displayImage(
                            StringUtils.ImageUrlStitched(news.getPic(), mWidth, mWidth), homeNewsHolder.imgNewsIcon);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(homeNewsHolder.imgNewsIcon);
                    homeNewsHolder.imgNewsIcon.setImageDrawable(null);
                }
                // The play icon is shown only for a non-null, non-empty video URL and hidden with
                // GONE otherwise.
                if (news.getVideoUrl() != null && !news.getVideoUrl().equals("")) {
                    homeNewsHolder.imgNewsPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    homeNewsHolder.imgNewsPlayIcon.setVisibility(View.GONE);
                }
                homeNewsHolder.txtNewsTitle.setText(news.getName());
                homeNewsHolder.txtNewsShortContent.setText(news.getShortContent());
                // Appending an empty string turns each count into a String before it reaches
                // setText.
                homeNewsHolder.txtAgreeNewsCount.setText(news.getPraiseNum() + "");
                homeNewsHolder.txtLookNewsCount.setText(news.getReadNum() + "");
            } else if (type == ITEM_PHOTO) {
                homePhotoNewsHolder.txtHomeListPhotoName.setText(news.getName());
                homePhotoNewsHolder.txtHomeListPhotoAgree.setText(news.getPraiseNum() + "");
                homePhotoNewsHolder.txtHomeListPhotoReader.setText(news.getReadNum() + "");
                // Up to three entries of getPics() are shown, one per slot; a slot past the list
                // size is set INVISIBLE, which keeps its space in the row instead of collapsing it
                // like GONE. Example: 2 pictures fill slots one and two and hide the third.
                if (news.getPics().size() > 0) {
                    homePhotoNewsHolder.imgHomeListPhotoOne.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            StringUtils.ImageUrlStitched(news.getPics().get(0), mWidth, mWidth),
                            homePhotoNewsHolder.imgHomeListPhotoOne);
                } else {
                    homePhotoNewsHolder.imgHomeListPhotoOne.setVisibility(View.INVISIBLE);
                }
                if (news.getPics().size() > 1) {
                    homePhotoNewsHolder.imgHomeListPhotoTwo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            StringUtils.ImageUrlStitched(news.getPics().get(1), mWidth, mWidth),
                            homePhotoNewsHolder.imgHomeListPhotoTwo);
                } else {
                    homePhotoNewsHolder.imgHomeListPhotoTwo.setVisibility(View.INVISIBLE);
                }
                if (news.getPics().size() > 2) {
                    homePhotoNewsHolder.imgHomeListPhotoThree.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(
                            StringUtils.ImageUrlStitched(news.getPics().get(2), mWidth, mWidth),
                            homePhotoNewsHolder.imgHomeListPhotoThree);
                } else {
                    homePhotoNewsHolder.imgHomeListPhotoThree.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * banner Holder
     */
    private class HomeBannerHolder {
        /**
         * The banner view of the header row, found once when the header is inflated.
         */
        private SimpleImageBanner banner;
    }

    /**
     * 图片资讯Holder
     */
    private class HomePhotoNewsHolder {
        /**
         * 资讯图片
         */
        private ImageView imgHomeListPhotoOne;
        /**
         * 资讯图片
         */
        private ImageView imgHomeListPhotoTwo;
        /**
         * 资讯图片
         */
        private ImageView imgHomeListPhotoThree;
        /**
         * 点赞数
         */
        private TextView txtHomeListPhotoAgree;
        /**
         * 阅读数
         */
        private TextView txtHomeListPhotoReader;
        /**
         * 图片标题
         */
        private TextView txtHomeListPhotoName;
    }

    /**
     * 资讯Holder
     */
    private class HomeNewsHolder {
        /**
         * 资讯图片
         */
        private ImageView imgNewsIcon;
        /**
         * 播放图片
         */
        private ImageView imgNewsPlayIcon;
        /**
         * 资讯名称
         */
        private TextView txtNewsTitle;
        /**
         * 资讯简介
         */
        private TextView txtNewsShortContent;
        /**
         * 点赞数
         */
        private TextView txtAgreeNewsCount;
        /**
         * 阅读数
         */
        private TextView txtLookNewsCount;
    }
}
