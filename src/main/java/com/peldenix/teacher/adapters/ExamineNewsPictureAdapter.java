/*
 * Shows a grid or list of pictures from ExamineNewsInfoBean entries, hiding this layout's checkbox
 * and delete icon so it shows images only. Each image is asked for at a width of one third of the
 * screen by adding a resize query to its URL. Views are reused through a holder kept on each
 * view's tag.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ExamineNewsInfoBean;

import java.util.List;

public class ExamineNewsPictureAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExamineNewsInfoBean> mPics;
    /**
     * Screen width in pixels, read once in the constructor; getView asks for images at a third of
     * this width.
     */
    private int mWidth=0;

    public ExamineNewsPictureAdapter(Context context, List<ExamineNewsInfoBean> mPics) {
        this.mContext = context;
        this.mPics = mPics;
        DisplayMetrics dm=new DisplayMetrics();
        mWidth=context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so getView is never called in that case.
        return mPics==null?0:mPics.size();
    }

    @Override
    public Object getItem(int position) {
        return mPics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null, false);
            holder = new Holder();
            holder.imgAlbumPicture = (ImageView) convertView.findViewById(R.id.img_album_picture);
            holder.cboxAlbumPicture = (CheckBox) convertView.findViewById(R.id.cbox_album_picture);
            holder.imgDelPicture = (ImageView) convertView.findViewById(R.id.img_del_picture);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both controls are hidden on every bind, so reused rows never show them.
        holder.imgDelPicture.setVisibility(View.GONE);
        holder.cboxAlbumPicture.setVisibility(View.GONE);
        // The resize suffix is added only when the URL has no query string yet, since adding a
        // second '?' would make the query invalid; URLs that already have one are loaded
        // unchanged. On a 1080-pixel-wide screen, "a.jpg" becomes "a.jpg?imageView2/2/w/360".
        if (mPics.get(position).getPic().contains("?")){
            ImageLoader.getInstance().displayImage(mPics.get(position).getPic(), holder.imgAlbumPicture);
        }else {
            ImageLoader.getInstance().displayImage(mPics.get(position).getPic() + "?imageView2/2/w/"+mWidth/3, holder.imgAlbumPicture);
        }
        return convertView;
    }

    class Holder {
        public ImageView imgAlbumPicture;
        public CheckBox cboxAlbumPicture;
        public ImageView imgDelPicture;
    }
}
