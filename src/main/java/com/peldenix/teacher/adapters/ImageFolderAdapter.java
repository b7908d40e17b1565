/*
 * Lists photo folders for a picker, one row per ImageBean showing its folder path as text and a
 * thumbnail loaded from the bean's file path on local storage. Every thumbnail shares one
 * image-loading options object built in the constructor and is decoded at a square target of
 * mHeight pixels. The list can be swapped through setmFolderArray, which also asks the list to
 * redraw.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.utils.MeasureUtil;

import java.util.ArrayList;

/**
 * 作用：拍照文件夹适配器
 */
public class ImageFolderAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 文件夹列表
     */
    private ArrayList<ImageBean> mFolderArray;
    /**
     * 图片加载配置
     */
    private DisplayImageOptions options;
    /**
     * 显示照片默认宽高一致
     */
    private int mHeight = 0;

    public ImageFolderAdapter(Context context, ArrayList<ImageBean> folderArray) {
        super();
        this.mContext = context;
        this.mFolderArray = folderArray;
        // Thumbnail edge in pixels from MeasureUtil.dip2px for 80, used for both width and height
        // of the decode target.
        this.mHeight = MeasureUtil.dip2px(mContext, 80);
        // Built once and reused for every row's thumbnail request.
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
     * 获取文件列表
     * @return
     */
    public ArrayList<ImageBean> getmFolderArray() {
        return mFolderArray;
    }

    /**
     * 设置文件列表
     * @param mFolderArray 文件夹列表
     */
    public void setmFolderArray(ArrayList<ImageBean> mFolderArray) {
        // Replaces the reference and notifies every time, even for the same list, so an in-place
        // change is shown by passing that list again.
        this.mFolderArray = mFolderArray;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mFolderArray == null ? 0 : mFolderArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself; the position must lie between 0 and getCount() - 1.
        return mFolderArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageFolderHolder imageFolderHolder = null;
        if (convertView == null) {
            imageFolderHolder = new ImageFolderHolder();
            // Inflated with no parent, so the layout_ attributes on the item's root are not
            // applied during inflation.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_image_folder_item, null, false);
            imageFolderHolder.imgFolderImage = (ImageView) convertView.findViewById(R.id.imgFolderImage);
            imageFolderHolder.txtFolderName = (TextView) convertView.findViewById(R.id.txtFolderName);
            convertView.setTag(imageFolderHolder);
        } else {
            imageFolderHolder = (ImageFolderHolder) convertView.getTag();
        }

        imageFolderHolder.txtFolderName.setText(mFolderArray.get(position).getFolderPath());

        // 加载文件缩略图
        ImageLoader.getInstance().displayImage("file://" + mFolderArray.get(position).getFilePath(),
                new ImageViewAware(imageFolderHolder.imgFolderImage),
                options,
                new ImageSize(mHeight, mHeight), null, null);

        return convertView;
    }

    class ImageFolderHolder {
        private ImageView imgFolderImage;
        private TextView txtFolderName;
    }
}
