/*
 * Supplies one PhotoFragment page per PhotoInfoBean for a pager that browses large images. Pages
 * are created empty by getItem. Only when a page becomes the primary one does setPrimaryItem hand
 * it its bean and the tap and download listeners, and the previously primary page has its download
 * listener cleared. getCurrentFragment returns that last primary page, or null before any page has
 * been made primary.
 */
package com.peldenix.teacher.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.fragments.PhotoFragment;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/***
 * @Description:查看大图时切换图片的Adapter
 */
public class PhotoFragmentAdapter extends FragmentPagerAdapter {
    private PhotoFragment currentFragment;
    private List<PhotoInfoBean> mPhotoInfoBeens;
    private PhotoFragment.OnDownLoadImageListener mOnDownLoadImageListener;
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;

    public PhotoFragmentAdapter(FragmentManager fm, List<PhotoInfoBean> mPhotoInfoBeens,
                                PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener, PhotoFragment.OnDownLoadImageListener mOnDownLoadImageListener) {
        super(fm);
        this.mPhotoInfoBeens = mPhotoInfoBeens;
        this.mOnPhotoTapListener = mOnPhotoTapListener;
        this.mOnDownLoadImageListener = mOnDownLoadImageListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments are created without data; binding happens in setPrimaryItem, so a page gets
        // its bean only when it becomes primary.
        return PhotoFragment.newInstance();
    }

    @Override
    public int getCount() {
        return mPhotoInfoBeens.size();
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Clears the old listener only when the primary page actually changes, since this callback
        // can repeat for the same page.
        if (currentFragment != null && currentFragment != object) {
            currentFragment.clearDownLoadImageListener();
        }
        currentFragment = (PhotoFragment) object;
        currentFragment.setData(mPhotoInfoBeens.get(position), mOnDownLoadImageListener, mOnPhotoTapListener);
        super.setPrimaryItem(container, position, object);
    }

    /**
     * 获取当前显示的fragment
     */
    public PhotoFragment getCurrentFragment() {
        return currentFragment != null ? currentFragment : null;
    }

}
