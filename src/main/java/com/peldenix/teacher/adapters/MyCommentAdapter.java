/*
 * Shows the current user's own comments. Each row shows the avatar and nickname taken from
 * MyApplication's user info rather than from the comment, along with the creation time, the
 * content and the title of the article the comment was posted on. An edit-mode flag toggles a
 * per-row checkbox whose state mirrors each bean's isChecked. Tapping an article title opens a
 * news or photo details screen, depending on the comment's type, and passes the article and school
 * ids as extras. The row position reaches the click handler through the title view's tag.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.SNewsDetailsActivity;
import com.peldenix.teacher.activity.SPhotoDetailsActivity;
import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentBean> mCommentData;
    /**
     * Off by default; setEditMode redraws every row so that the checkboxes appear or disappear
     * together.
     */
    private boolean editMode = false;
    private MyApplication myApp;

    public MyCommentAdapter(Context context, List<CommentBean> data) {
        mContext = context;
        mCommentData = data;
        // The application object is read on each bind for the head URL and nickname, so every row
        // shows the same author.
        myApp = MyApplication.getApplication();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mCommentData == null ? 0 : mCommentData.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyCommentHolder holderView = null;
        if (convertView == null) {
            holderView = new MyCommentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_comment_item, null, false);
            holderView.cboxCommentCheck = (CheckBox) convertView.findViewById(R.id.cboxCommentCheck);
            holderView.imgCommentHead = (CircleImageView) convertView.findViewById(R.id.imgCommentHead);
            holderView.txtCommentUserName = (TextView) convertView.findViewById(R.id.txtCommentUserName);
            holderView.txtDurationTime = (TextView) convertView.findViewById(R.id.txtDurationTime);
            holderView.txtMyCommentContext = (TextView) convertView.findViewById(R.id.txtMyCommentContext);
            holderView.txtArticlTitle = (TextView) convertView.findViewById(R.id.txtArticlTitle);
            convertView.setTag(holderView);
        } else {
            holderView = (MyCommentHolder) convertView.getTag();
        }
        // GONE rather than INVISIBLE, so the checkbox takes no space outside edit mode; its
        // checked state is still set from the bean either way.
        holderView.cboxCommentCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holderView.cboxCommentCheck.setChecked(mCommentData.get(position).isChecked());
        // A null head URL sets the default icon directly instead of going through ImageLoader,
        // which also replaces any image left on a recycled view.
        if (myApp.getUserInfo().getHeadUrl() != null) {
            ImageLoader.getInstance().displayImage(myApp.getUserInfo().getHeadUrl(), holderView.imgCommentHead, ImageLoaderUtils.getOptions(R.mipmap.user_default_icon));
        } else {
            holderView.imgCommentHead.setImageResource(R.mipmap.user_default_icon);
        }

        holderView.txtCommentUserName.setText(myApp.getUserInfo().getNickName());
        // The comment's createtime is formatted by TimeUtils with the "yyyy-MM-dd HH:mm:ss"
        // pattern.
        String strDate = TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm:ss", mCommentData.get(position).getCreatetime());
        holderView.txtDurationTime.setText(strDate);
        holderView.txtMyCommentContext.setText(mCommentData.get(position).getContent());
        // The article name is prefixed with the label "原文:" ("original text:").
        holderView.txtArticlTitle.setText("原文:" + mCommentData.get(position).getName());
        // The position is stored as the tag on each bind, because a recycled title view would
        // otherwise carry another row's position.
        holderView.txtArticlTitle.setTag(position);
        holderView.txtArticlTitle.setOnClickListener(onClick);

        return convertView;
    }

    /**
     * A single listener is shared by all rows and acts only on the txtArticlTitle id. Type 0 opens
     * news details, type 1 opens photo details, and any other type does nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtArticlTitle:
                    // The tag holds an autoboxed Integer set during binding, and the cast unboxes
                    // it into an index into the current list.
                    int position = (int)v.getTag();
                    if (mCommentData.get(position).getType() == 0){
                        Intent intent = new Intent(mContext, SNewsDetailsActivity.class);
                        intent.putExtra("articleId", mCommentData.get(position).getArticleid());
                        intent.putExtra("schoolId", mCommentData.get(position).getSchoolId());
                        mContext.startActivity(intent);
                    }else if (mCommentData.get(position).getType() == 1){
                        Intent intent = new Intent(mContext, SPhotoDetailsActivity.class);
                        intent.putExtra("articleId", mCommentData.get(position).getArticleid());
                        intent.putExtra("schoolId", mCommentData.get(position).getSchoolId());
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Caches one row's views so that recycled rows skip the findViewById lookups.
     */
    class MyCommentHolder {
        private CheckBox cboxCommentCheck;
        private CircleImageView imgCommentHead;
        private TextView txtCommentUserName;
        private TextView txtDurationTime;
        private TextView txtMyCommentContext;
        private TextView txtArticlTitle;
    }
}
