/*
 * Displays a swipeable full-screen viewer over photo URLs passed in the intent, opening at the
 * given index, and lets the user download and save the original of the current photo. The URLs
 * become beans whose positions are shared by the adapter, the pager and photoFileSize. A
 * background thread asks OkHttpUtils for each file's size, and the results fill photoFileSize and
 * refresh the current label through mHandler. The download button, close button and progress bar
 * are switched by clicks and by the current fragment's callbacks. Saving is two steps: savePhoto
 * stores imgSave and shows the popup, and that popup's save button then reaches the shared
 * onClick.
 */
package com.peldenix.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.PhotoFragmentAdapter;
import com.peldenix.teacher.beans.PhotoInfoBean;
import com.peldenix.teacher.fragments.PhotoFragment;
import com.peldenix.teacher.popupwindows.SavePhotoPopupwindow;
import com.peldenix.teacher.utils.BitmapUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.view.PhotoViewPager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDownActivity extends BaseActivity {// 图片下载activity

    private PhotoViewPager vpDownPhotos;// viewpager
    private TextView txtDownPhotoIndex;// 图片index显示栏
    private TextView txtDownPhoto;// 查看原图
    private TextView txtRawDownPhoto;// 已经下载完成原图的显示栏
    private ProgressBar proLoadImage;//加载原图的进度显示
    private ImageView imgCloseDown;//关闭下载原图的按钮
    private ArrayList<PhotoInfoBean> mPhotos;//存放图片的bean文件
    private int index;//选中第几张图片
    private PhotoFragmentAdapter mPhotoFragmentAdapter;//viewpager的适配器
    /**
     * Created during field initialization on the main thread, so posted runnables update views on
     * that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * One formatted size per page position, the same length as mPhotos; an entry stays null until
     * its size arrives, and readers then show the label without a size.
     */
    private String[] photoFileSize;//原图文件大小容器
    /**
     * Set only by savePhoto, so it refers to the image whose save popup was last opened.
     */
    private ImageView imgSave;//要保存图片的对象
    private SavePhotoPopupwindow mSavePhotoPopu;//保存图片的弹出窗口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_down);
        // 初始化控件
        vpDownPhotos = (PhotoViewPager) findViewById(R.id.vpDownPhotos);
        txtDownPhotoIndex = (TextView) findViewById(R.id.txtDownPhotoIndex);
        txtDownPhoto = (TextView) findViewById(R.id.txtDownPhoto);
        txtRawDownPhoto = (TextView) findViewById(R.id.txtRawDownPhoto);
        proLoadImage = (ProgressBar) findViewById(R.id.proLoadImage);
        imgCloseDown = (ImageView) findViewById(R.id.imgCloseDown);


        //获取传递过来的图片
        ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        index = getIntent().getIntExtra("index", 0);//第几张图片
        mPhotos = new ArrayList<>();//初始化容器
        // Keeps the intent's order, so position i means the same photo in the adapter, the pager
        // and photoFileSize.
        for(int i = 0; i < photos.size(); i++) {//转换
            PhotoInfoBean photo = new PhotoInfoBean();
            photo.setPic(photos.get(i));
            mPhotos.add(photo);
        }
        //给vpDownPhotos设置适配器
        mPhotoFragmentAdapter = new PhotoFragmentAdapter(
                getSupportFragmentManager(), mPhotos, mOnPhotoTapListener, mOnDownLoadImageListener);
        vpDownPhotos.setAdapter(mPhotoFragmentAdapter);

        // Allocated after mPhotos is filled, so its length matches the page count.
        photoFileSize = new String[mPhotos.size()];//文件大小容器
        vpDownPhotos.setOnPageChangeListener(onPageChangeListener);//设置滑动事件
        vpDownPhotos.setCurrentItem(index);//设置要显示第几张图片

        // The size lookup runs on its own thread, which is why the size callback touches views
        // only through mHandler.
        new Thread(new Runnable() {//获取后台图片所在文件大小
            @Override
            public void run() {
                try {
                    OkHttpUtils.getServiceFileSize(mPhotos,serviceFileSizeListener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        //显示当前图片属于第几张，已经图片总数
        txtDownPhotoIndex.setText((index + 1) + "/" + mPhotos.size());

        // 设置控件监听
        txtDownPhoto.setOnClickListener(onClick);//点击下载原图按钮的事件
        imgCloseDown.setOnClickListener(onClick);//点击关闭下载原图按钮事件

   }

    private OkHttpUtils.ServiceFileSizeListener serviceFileSizeListener = new OkHttpUtils.ServiceFileSizeListener() {
        @Override
        public void result(String fileUrl, int contentLength) {
            for (int i = 0; i < mPhotos.size(); i++){//遍历循环
                if (mPhotos.get(i).getPic().equals(fileUrl)) {//匹配成功后，计算文件大小
                    DecimalFormat df = new DecimalFormat("#0.00");
                    photoFileSize[i] = df.format((double) contentLength / (1024 * 1024)) + "MB";
                    // Only the visible page's label is refreshed here; other pages pick up their
                    // stored size in onPageSelected.
                    if (i == vpDownPhotos.getCurrentItem()) {//相同表示为当前显示的图片，显示
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page is read again when this runs, so a swipe in the
                                // meantime shows the newly current page's size, if it has one.
                                String fileSize = photoFileSize[vpDownPhotos.getCurrentItem()];
                                txtDownPhoto.setText(fileSize != null ? "查看原图 (" + fileSize + ")" : "查看原图");
                            }
                        });
                    }
                }
           }
        }
    };
    //vppager的滑动事件
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {//当前页面，及滑动的百分比
        }
        @Override
        public void onPageSelected(int i) {//当前所在的页数
            txtDownPhotoIndex.setText((i + 1) + "/" + mPhotos.size());
            String fileSize = photoFileSize[vpDownPhotos.getCurrentItem()];
            txtDownPhoto.setText(fileSize != null ? "查看原图 (" + fileSize + ")" : "查看原图");
        }
        @Override
        public void onPageScrollStateChanged(int i) {//滑动时各种状况的返回值
        }
    };
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Any tap on a photo closes the viewer.
            PhotoDownActivity.this.finish();//点击finish掉当前的activity
        }
    };
    private PhotoFragment.OnDownLoadImageListener mOnDownLoadImageListener = new PhotoFragment.OnDownLoadImageListener() {
        @Override
        public void downLoadSize(int downSize, int contentLength) {
            // For example, 512000 of 2048000 gives 0.25, which becomes 25. Truncation turns 99.9%
            // into 99, so the finished state appears only once the reported progress reaches the
            // full length.
            double dd = (double) downSize / contentLength;
            int size = (int) (dd * 100);
            proLoadImage.setProgress(size);//获取加载图片的百分比
            if (size == 100) {
                proLoadImage.setVisibility(View.GONE);
                imgCloseDown.setVisibility(View.GONE);
                txtDownPhoto.setVisibility(View.GONE);//加载按钮等消失
                txtRawDownPhoto.setVisibility(View.VISIBLE);//显示已经加载的状态
            }
        }
        @Override
        public void isExistFile(boolean isExist) {//判断文件是否存在，未下载完成的，下载完成
            // An existing original shows the downloaded state; otherwise the download button is
            // offered again with the progress controls hidden.
            if (isExist) {
                proLoadImage.setVisibility(View.GONE);
                imgCloseDown.setVisibility(View.GONE);
                txtRawDownPhoto.setVisibility(View.VISIBLE);
                txtDownPhoto.setVisibility(View.GONE);
            } else {
                proLoadImage.setVisibility(View.GONE);
                imgCloseDown.setVisibility(View.GONE);
                txtDownPhoto.setVisibility(View.VISIBLE);
                txtRawDownPhoto.setVisibility(View.GONE);
            }
        }
        @Override
        public void savePhoto(ImageView imgView) {
            imgSave = imgView;
            // The popup is built once and reused, and it receives the shared onClick so its save
            // button lands in the btnSavePhoto case.
            if (mSavePhotoPopu == null) {
                mSavePhotoPopu = new SavePhotoPopupwindow(
                        PhotoDownActivity.this, onClick);
            }
            mSavePhotoPopu.showAtLocation(vpDownPhotos, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };

    /**
     * Walks from imgSave to its drawable and then to its bitmap, stopping silently at the first
     * null; the popup is dismissed only after a bitmap was handed to BitmapUtils.
     */
    private void savePhotoViewBitmap() {
        if (imgSave != null) {
            BitmapDrawable bd = (BitmapDrawable) imgSave.getDrawable();
            if (bd != null) {
                Bitmap bitmap = bd.getBitmap();
                if (bitmap != null) {
                    BitmapUtils.savePhoto(bitmap, PhotoDownActivity.this);
                    mSavePhotoPopu.dismiss();
                }
            }
        }
    }

    //点击事件
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.txtDownPhoto://点击下载原图
                    // Starts the original's download in the current fragment and resets progress
                    // to 0, so a value left from an earlier page is not shown.
                    mPhotoFragmentAdapter.getCurrentFragment().loadRawImage();
                    proLoadImage.setProgress(0);
                    txtDownPhoto.setVisibility(View.INVISIBLE);
                    proLoadImage.setVisibility(View.VISIBLE);
                    imgCloseDown.setVisibility(View.VISIBLE);
                    break;
                case R.id.imgCloseDown://点击关闭加载原图
                    // Cancels the current fragment's download and restores the download button.
                    mPhotoFragmentAdapter.getCurrentFragment().stopLoadRawImage();
                    txtDownPhoto.setVisibility(View.VISIBLE);
                    proLoadImage.setVisibility(View.GONE);
                    imgCloseDown.setVisibility(View.GONE);
                    break;
                case R.id.btnSavePhoto:
                    savePhotoViewBitmap();//保存图片
                    break;
            }
        }
    };
}
