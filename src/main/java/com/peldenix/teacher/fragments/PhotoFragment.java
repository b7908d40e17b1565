/*
 * Shows one photo in an ImageView that PhotoViewAttacher makes zoomable, loaded through Universal
 * Image Loader. setData takes effect once per view until clearDownLoadImageListener resets it. It
 * then calls loadPhotoView, which shows the full image if it is already in the memory or disk
 * cache, or else a resized version built from the screen width, and reports which case applied
 * through OnDownLoadImageListener. loadRawImage and stopLoadRawImage start and cancel loading the
 * full image, with progress reported to the listener. The loading flag allows one load at a time,
 * and loadOver lets a long press save the image only after a load has completed.
 */
package com.peldenix.teacher.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片详情页
 */
public class PhotoFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the image view and its attacher are built only once.
     */
    private View mView;
    private ImageView imgPhoto;
    private PhotoInfoBean mPhotoInfoBean;
    private OnDownLoadImageListener mOnDownLoadImageListener;
    private PhotoViewAttacher mPhotoViewAttacher;
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;
    /**
     * Screen width in pixels, used to request a resized image when the full one is not cached.
     */
    private int mWidth = 0;

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_photo, container, false);
            imgPhoto = (ImageView) mView.findViewById(R.id.imgPhoto);
            mPhotoViewAttacher = new PhotoViewAttacher(imgPhoto);
            mPhotoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            mPhotoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (loadOver && mOnDownLoadImageListener != null) {
                        mOnDownLoadImageListener.savePhoto(imgPhoto);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        return mView;
    }

    /**
     * 填充页面
     * @param photoInfoBean
     * @param onDownLoadImageListener
     * @param photoTapListener
     */
    public void setData(final PhotoInfoBean photoInfoBean, final OnDownLoadImageListener onDownLoadImageListener, final PhotoViewAttacher.OnPhotoTapListener photoTapListener) {
        // Only the first call after the view exists applies; clearDownLoadImageListener clears
        // isInitView so the next call applies again.
        if (mView != null && !isInitView) {
            isInitView = true;
            // The first bean is kept, so a later call cannot switch this page to another photo.
            if (mPhotoInfoBean == null) {
                mPhotoInfoBean = photoInfoBean;
            }
            mOnDownLoadImageListener = onDownLoadImageListener;
            mOnPhotoTapListener = photoTapListener;
            mPhotoViewAttacher.setOnPhotoTapListener(photoTapListener);
            loadPhotoView();
        }
    }

    public void clearDownLoadImageListener() {
        mOnDownLoadImageListener = null;
        isInitView = false;
    }

    private boolean loading = false;

    private boolean isInitView = false;

    /**
     * 从缓存中或网络加载图片
     */
    public void loadPhotoView() {
        // Both caches are looked up by the full image URL, so a hit in either shows the full image
        // right away.
        if (ImageLoader.getInstance().getMemoryCache().get(mPhotoInfoBean.getPic()) != null
                || ImageLoader.getInstance().getDiskCache().get(mPhotoInfoBean.getPic()) != null) {
            loadPhotoView(mPhotoInfoBean.getPic());
            if (mOnDownLoadImageListener != null) {
                mOnDownLoadImageListener.isExistFile(true);
            }
        } else {
            loadPhotoView(StringUtils.ImageUrlStitched(mPhotoInfoBean.getPic(), mWidth));
            if (mOnDownLoadImageListener != null) {
                mOnDownLoadImageListener.isExistFile(false);
            }
        }
    }

    /**
     * 开始加载原图
     */
    public void loadRawImage() {
        loadPhotoView(mPhotoInfoBean.getPic());
    }

    /**
     * 取消加载原图
     */
    public void stopLoadRawImage() {
        // Cancelling does not end in onLoadingCancelled here, so loading is cleared by hand to
        // allow the next load.
        ImageLoader.getInstance().cancelDisplayTask(imgPhoto);
        loading = false;
    }

    private boolean loadOver = false;

    private void loadPhotoView(final String url) {
        // Skips while another load runs, or when the URL matches the tag set after the last
        // completed load of the same image.
        if (loading) {
            return;
        }
        if (imgPhoto.getTag() != null && imgPhoto.getTag().toString().equals(url)) {
            return;
        }
        loading = true;
        loadOver = false;
        DisplayImageOptions options;
        // The full image uses options from getDontCacheInMemory; the resized image uses
        // default_pic as its placeholder.
        if (url.equals(mPhotoInfoBean.getPic())) {
            options = ImageLoaderUtils.getDontCacheInMemory(imgPhoto);
        } else {
            options = ImageLoaderUtils.getOptions(R.mipmap.default_pic);
        }
        ImageLoader.getInstance().displayImage(url, imgPhoto, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The URL is stored as the view's tag so the same image is not loaded
                        // twice.
                        view.setTag(imageUri);
                        loading = false;
                        loadOver = true;
                        // Attacher is refreshed after the drawable changes so zoom and bounds fit
                        // the new image size.
                        mPhotoViewAttacher.update();
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // loadOver stays false after a failure, so a long press does not offer to
                        // save.
                        loading = false;
                    }

                    @Override
                    public void onLoadingCancelled(final String imageUri, final View view) {
                        super.onLoadingCancelled(imageUri, view);
                        loading = false;
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(final String imageUri, final View view, final int current, final int total) {
                        // Progress is reported only for the full image, not for the resized one.
                        if (mOnDownLoadImageListener != null && imageUri.equals(mPhotoInfoBean.getPic())) {
                            mOnDownLoadImageListener.downLoadSize(current, total);
                        }
                    }
                });
    }


    /**
     * Implemented by the host to show download progress, save the shown image and learn whether
     * the full file is cached.
     */
    public interface OnDownLoadImageListener{
        void downLoadSize(int current, int total);

        void savePhoto(ImageView imageView);

        void isExistFile(boolean isExist);
    }
}
