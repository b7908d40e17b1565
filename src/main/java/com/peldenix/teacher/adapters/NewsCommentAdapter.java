/*
 * Lays out comments in two sections, hot comments followed by newest comments, each introduced by
 * a header row, with a blank hint row standing in for a section that has no comments. getCount,
 * getItemViewType, getItem and getView all rely on the same position arithmetic: a header at 0,
 * hot rows from 1, the second header after them, then the newest rows. A long-pressed list
 * position, set by the caller, reveals that row's action text and highlights its content;
 * deleteComment reads the same position to decide which section to remove from. Agree toggles and
 * action-text clicks go to listeners supplied by the caller, with the row's CommentBean available
 * from the view's tag.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.CommentBaseBean;
import com.peldenix.teacher.beans.CommentBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;

import java.util.List;

public class NewsCommentAdapter extends BaseAdapter {

    /**
     * Four view types, matching getViewTypeCount, so the ListView keeps a separate recycle pool
     * for each type and convertView always has the layout of the requested type.
     */
    private final int ITEM_HEADER = 0;
    private final int ITEM_COMMENT = 1;
    private final int ITEM_HOT_COMMENT = 2;
    private final int ITEM_BLANK = 3;
    private Context mContext;//上下文对象
    private CommentBaseBean mCommentBaseBean;//评论数据
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    private View.OnClickListener onClick;
    /**
     * A list position rather than a comment index; -1 means no row is long-pressed.
     */
    private int mLongClickItem = -1;

    public NewsCommentAdapter(Context context, CommentBaseBean mCommentBaseBean,
                              CompoundButton.OnCheckedChangeListener onCheckedChangeListener,
                              View.OnClickListener onClicks) {
        mContext = context;
        this.mCommentBaseBean = mCommentBaseBean;
        mOnCheckedChangeListener = onCheckedChangeListener;
        onClick = onClicks;
    }

    //删除评论
    public void deleteComment(CommentBean commentBean) {
        // The section is chosen from the type of the stored long-press position, so
        // setLongClickItem must already point at the row being deleted.
        if (getItemViewType(mLongClickItem) == ITEM_HOT_COMMENT) {
            mCommentBaseBean.getHotcomment().remove(commentBean);
        } else {
            mCommentBaseBean.getNewestcomment().getResult().remove(commentBean);
        }
        // Cleared after removal because later positions shift by one.
        mLongClickItem = -1;
        notifyDataSetChanged();
    }

    //获取长按点击的位置
    public int getLongClickItem() {
        return mLongClickItem;
    }

    //设置长按点击的位置
    public void setLongClickItem(int longClickItem) {
        // Redraws only when the value changes; passing -1 clears the highlight.
        if (mLongClickItem != longClickItem) {
            mLongClickItem = longClickItem;
            notifyDataSetChanged();
        }
    }

    //刷新评论数据
    public void changeCommentData(CommentBaseBean mCommentBaseBean) {
        // The long-press position is cleared, since it may point at a different row in the new data.
        this.mCommentBaseBean = mCommentBaseBean;
        mLongClickItem = -1;
        notifyDataSetChanged();
    }

    //添加评论数据
    public void addCommentData(List<CommentBean> list) {
        // Appends to the newest section only; getResult() must be non-null here, because addAll is
        // called on it directly.
        mCommentBaseBean.getNewestcomment().getResult().addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The count follows from h hot and n newest comments: both empty gives 4 (header, blank,
     * header, blank); h=0 and n>0 gives n+3; h>0 and n=0 gives h+3; otherwise h+n+2, so h=2 and
     * n=5 give 9. getNewestcomment() must be non-null for any of these.
     */
    @Override
    public int getCount() {
        // 两个分组标题，各自为空时再加一个空白提示项
        return mCommentBaseBean.getNewestcomment().getResult() == null ||
                mCommentBaseBean.getNewestcomment().getResult().size() == 0 ?
                (mCommentBaseBean.getHotcomment() == null || mCommentBaseBean.getHotcomment().size() == 0 ? 4 :
                        mCommentBaseBean.getHotcomment().size() + 3) : (mCommentBaseBean.getHotcomment() == null ||
                mCommentBaseBean.getHotcomment().size() == 0 ? mCommentBaseBean.getNewestcomment().getResult().size() + 3
                : mCommentBaseBean.getHotcomment().size() +
                mCommentBaseBean.getNewestcomment().getResult().size() + 2);
    }

    @Override
    public Object getItem(int position) {
        // Header and blank rows yield null. Hot row p maps to index p-1. Newest row p maps to p-3
        // when there are no hot comments (skipping the header, blank and header rows), and to
        // p-2-h otherwise; for example, with h=2 the newest header sits at 3, so position 4 maps
        // to index 0.
        CommentBean item = null;
        int type = getItemViewType(position);
        if (type == ITEM_HOT_COMMENT) {
            item = mCommentBaseBean.getHotcomment().get(position - 1);
        } else if (type == ITEM_COMMENT) {
            if (mCommentBaseBean.getHotcomment() == null || mCommentBaseBean.getHotcomment().size() == 0) {
                item = mCommentBaseBean.getNewestcomment().getResult().get(position - 3);
            } else {
                item = mCommentBaseBean.getNewestcomment().getResult().get
                        (position - 2 - mCommentBaseBean.getHotcomment().size());
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With both sections empty, positions 0 and 2 are headers and positions 1 and 3 are blank
        // hints.
        if (mCommentBaseBean.getNewestcomment().getResult() == null ||
                mCommentBaseBean.getNewestcomment().getResult().size() == 0) {
            if (mCommentBaseBean.getHotcomment() == null || mCommentBaseBean.getHotcomment().size() == 0) {
                if (position == 0 || position == 2) {
                    return ITEM_HEADER;
                } else {
                    return ITEM_BLANK;
                }
            }
        }
        // With no hot comments but some newest ones: a header, the blank hint at 1, a header at 2,
        // then newest comments from 3.
        if (mCommentBaseBean.getHotcomment() == null || mCommentBaseBean.getHotcomment().size() == 0) {
            if (position == 0 || position == 2) {
                return ITEM_HEADER;
            } else if (position == 1) {
                return ITEM_BLANK;
            } else {
                return ITEM_COMMENT;
            }
        } else {
            // With h hot comments the newest header sits at h + 1, and everything after it is
            // newest, or the one blank row when there are none.
            if (position == 0 || position == mCommentBaseBean.getHotcomment().size() + 1) {
                return ITEM_HEADER;
            } else if (position < mCommentBaseBean.getHotcomment().size() + 1) {
                return ITEM_HOT_COMMENT;
            } else if (mCommentBaseBean.getNewestcomment().getResult() == null ||
                    mCommentBaseBean.getNewestcomment().getResult().size() == 0) {
                // With no newest comments, getCount leaves exactly one row after the second
                // header, and that row is the blank hint.
                return ITEM_BLANK;
            } else {
                return ITEM_COMMENT;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holderView;
        int type = getItemViewType(position);
        // Inflation happens only when no recycled view is offered; otherwise the view's layout
        // already matches its type through the per-type pools.
        if (convertView == null) {
            if (type == ITEM_HEADER) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_header_item, null, false);
            } else if (type == ITEM_BLANK) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_blank_item, null, false);
                // The blank row's tag is the TextView itself rather than a holder, so the bind
                // step below can set the hint text directly.
                TextView txtBlankTitle = (TextView) convertView.findViewById(R.id.txt_blank_title);
                //去掉drawableTop
                txtBlankTitle.setCompoundDrawables(null, null, null, null);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtBlankTitle.getLayoutParams();
                // After the top drawable is removed, the hint gets 15dp margins above and below.
                lp.setMargins(0, MeasureUtil.dip2px(mContext, 15), 0, MeasureUtil.dip2px(mContext, 15));
                txtBlankTitle.setLayoutParams(lp);
                convertView.setTag(txtBlankTitle);
            } else {
                holderView = new CommentHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_item, null, false);
                holderView.cimgCommentUserHead = (CircleImageView) convertView.findViewById(R.id.cimgCommentUserHead);
                holderView.rbCommentAgree = (RadioButton) convertView.findViewById(R.id.rbCommentAgree);
                holderView.txtCommentContext = (TextView) convertView.findViewById(R.id.txtCommentContext);
                holderView.txtCommentCopy = (TextView) convertView.findViewById(R.id.txtCommentCopy);
                holderView.txtCommentNickname = (TextView) convertView.findViewById(R.id.txtCommentNickname);
                holderView.txtCommentTime = (TextView) convertView.findViewById(R.id.txtCommentTime);
                // The action text starts hidden and is shown later only for the long-pressed row.
                holderView.txtCommentCopy.setVisibility(View.GONE);
                convertView.setTag(holderView);
            }
        }
        if (type == ITEM_HEADER) {
            TextView txtCommentHeader = (TextView) convertView.findViewById(R.id.txtCommentHeader);
            // A header at position 0 is always the hot section's ("热门精选", hot picks); a header at
            // any other position belongs to the newest section ("最新精选", newest picks).
            if (position == 0) {
                txtCommentHeader.setText("热门精选");
            } else {
                txtCommentHeader.setText("最新精选");
            }
        } else if (type == ITEM_BLANK) {
            TextView txtBlankTitle = (TextView) convertView.getTag();
            // A blank row at position 1 is always the hot section's hint; a blank at 3 or at h+2
            // belongs to the newest section.
            if (position == 1) {//热门精选为空
                txtBlankTitle.setText("热门精选为空，精彩评论等你发出哟~");
            } else {
                txtBlankTitle.setText("最新精选为空!\r\n快来成为第一个发布评论的人吧~");
            }
        } else {
            holderView = (CommentHolder) convertView.getTag();

            // Uses the same offsets as getItem, so the two must be changed together.
            CommentBean item = null;
            if (type == ITEM_HOT_COMMENT) {
                item = mCommentBaseBean.getHotcomment().get(position - 1);
            } else if (type == ITEM_COMMENT) {
                if (mCommentBaseBean.getHotcomment() == null || mCommentBaseBean.getHotcomment().size() == 0) {
                    item = mCommentBaseBean.getNewestcomment().getResult().get(position - 3);
                } else {
                    item = mCommentBaseBean.getNewestcomment().getResult().get
                            (position - 2 - mCommentBaseBean.getHotcomment().size());
                }
            }
            ImageLoader.getInstance().displayImage(item.getAppheadurl(), holderView.cimgCommentUserHead, ImageLoaderUtils.getOptions(R.mipmap.user_default_icon));
            // Both controls carry the bean as their tag, so the caller's listeners can tell which
            // comment was acted on.
            holderView.txtCommentCopy.setTag(item);
            holderView.rbCommentAgree.setTag(item);
            // A delete state of 0 labels the action text "删除" (delete); any other value labels it
            // "复制" (copy).
            if (item.getCommentDeleteState() == 0) {
                holderView.txtCommentCopy.setText("删除");
            } else {
                holderView.txtCommentCopy.setText("复制");
            }
            holderView.txtCommentNickname.setText(item.getAppname());
            String date = TimeUtils.convertDataForTimeMillis("yyyy-MM-dd HH:mm:ss", item.getCreatetime());
            holderView.txtCommentTime.setText(date);
            holderView.txtCommentContext.setText(item.getContent());
            holderView.rbCommentAgree.setText(String.valueOf(item.getProudcount()));
            // Because the listener is attached before setChecked, binding a row whose praise state
            // differs from the recycled view's checked state also calls the listener.
            holderView.rbCommentAgree.setOnCheckedChangeListener(mOnCheckedChangeListener);
            holderView.txtCommentCopy.setOnClickListener(onClick);
            // A praisestate of 0 shows the agree button checked; any other value shows it
            // unchecked.
            if (item.getPraisestate() == 0) {
                holderView.rbCommentAgree.setChecked(true);
            } else {
                holderView.rbCommentAgree.setChecked(false);
            }
            //长按
            if (mLongClickItem == position) {
                // Only the long-pressed row shows the action text and a gray content background;
                // every other row is reset, because views are recycled.
                holderView.txtCommentCopy.setVisibility(View.VISIBLE);
                holderView.txtCommentContext.setBackgroundColor(Color.parseColor("#edecea"));
            } else {
                holderView.txtCommentCopy.setVisibility(View.GONE);
                holderView.txtCommentContext.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        return convertView;
    }

    /**
     * Caches the views of a comment row; hot and newest rows share it, since both use
     * adapter_comment_item.
     */
    private class CommentHolder {
        private CircleImageView cimgCommentUserHead;
        private TextView txtCommentNickname;
        private TextView txtCommentTime;
        private RadioButton rbCommentAgree;
        private TextView txtCommentContext;
        private TextView txtCommentCopy;

    }

}
