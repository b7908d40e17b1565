/*
 * Backs a photo-picking list: each row shows a local picture from an ImageBean's file path with a
 * checkbox reflecting the bean's checked flag. Target sizes are computed once in the constructor,
 * a third of the window width by MeasureUtil.dip2px for 120, and shared with one options object by
 * every thumbnail request. The list can be replaced through setmFilePath, which redraws only when
 * a different list object is passed.
 */
package com.peldenix.teacher.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.utils.MeasureUtil;

import java.util.List;

/**
 * 作用：选择照片列表
 */
public class ImageSelectAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 所有文件列表
     */
    private List<ImageBean> mFilePath;
    /**
     * 显示照片默认宽高
     */
    private int mWidth = 0, mHeight = 0;
    /**
     * 图片加载配置
     */
    private DisplayImageOptions options;

    /**
     * 构造器
     * @param context 上下文操作类
     * @param filePath 文件列表
     */
    public ImageSelectAdapter(Context context, List<ImageBean> filePath) {
        // The context must be an Activity; the cast below throws ClassCastException for any other
        // Context.
        super();
        this.mContext = context;
        this.mFilePath = filePath;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window width in pixels split in three, e.g. 1080 gives 360 per picture; integer
        // division drops the remainder, so 1000 gives 333.
        mWidth = dm.widthPixels / 3;
        mHeight = MeasureUtil.dip2px(mContext, 120);
        // 图片加载配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_pic) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_pic) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_pic) //设置图片加载/解码过程中错误时候显示的图片
                .resetViewBeforeLoading(false)  // 设置图片在下载前是否重置，复位
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
    }

    /**
     * 获取图片列表
     * @return
     */
    public List<ImageBean> getmFilePath() {
        return mFilePath;
    }

    /**
     * 设置文件列表
     * @param filePath 文件列表
     */
    public void setmFilePath(List<ImageBean> filePath) {
        // Redraws only when the reference changes; a list changed in place and passed again
        // triggers nothing, so the caller must then call notifyDataSetChanged itself.
        if (mFilePath != filePath) {
            this.mFilePath = filePath;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mFilePath == null ? 0 : mFilePath.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself; the position must lie between 0 and getCount() - 1.
        return mFilePath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder = null;
        if (convertView == null) {
            imageHolder = new ImageHolder();
            // Inflated with no parent, so the layout_ attributes on the item's root are not
            // applied during inflation.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_image_item, null, false);
            imageHolder.imgAlbumPicture = (ImageView) convertView.findViewById(R.id.imgAlbumPicture);
            imageHolder.cboxAlbumPicture = (CheckBox) convertView.findViewById(R.id.cboxAlbumPicture);
            convertView.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }

        imageHolder.cboxAlbumPicture.setChecked(mFilePath.get(position).isChecked());

        // 异步加载图片
        ImageLoader.getInstance().displayImage("file://" + mFilePath.get(position).getFilePath(),
                new ImageViewAware(imageHolder.imgAlbumPicture),
                options,
                new ImageSize(mWidth, mHeight), null, null);

        return convertView;
    }

    /**
     * 图片Holder操作类
     */
    class ImageHolder {
        private ImageView imgAlbumPicture;
        private CheckBox cboxAlbumPicture;
    }
}
