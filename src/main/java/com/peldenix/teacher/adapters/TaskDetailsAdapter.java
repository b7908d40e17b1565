/*
 * Builds the rows of a list showing one task's details. Row 0 is a header filled from the task's
 * base info, and each later row shows one submitted reply, with an evaluation block when the reply
 * carries one. getView reuses inflated rows through two holder classes chosen by view type. It
 * then fills text, voice clips or text content, and a video preview or picture grid, and hides
 * whatever the current data lacks. The isSend flag, fixed at construction, switches the read and
 * feedback counters and which buttons appear. Taps go out through OnTaskItemClickListener or the
 * shared voice listener, or start activities directly.
 */
package com.peldenix.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.PhotoDownActivity;
import com.peldenix.teacher.activity.TaskConfirmListActivity;
import com.peldenix.teacher.beans.SoundBean;
import com.peldenix.teacher.beans.TaskDetailsBean;
import com.peldenix.teacher.beans.TaskEvaluateBean;
import com.peldenix.teacher.beans.TaskSubmitBean;
import com.peldenix.teacher.beans.TeacherTaskBaseinfo;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.StringUtils;
import com.peldenix.teacher.utils.TimeUtils;
import com.peldenix.teacher.view.CircleImageView;
import com.peldenix.teacher.view.MultyPicView;

import java.util.ArrayList;
import java.util.Arrays;

public class TaskDetailsAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount()-1, which is why they are 0 and 1.
     */
    private final int itemTitleType = 0;
    private final int itemCommentType = 1;

    private Context mContext;
    private TaskDetailsBean mTaskDetails;
    private OnTaskItemClickListener mOnTaskItemClickListener;
    /**
     * Chooses between the two display modes for the whole life of the adapter; getView branches on
     * it for the header counters and for each reply row's buttons.
     */
    private boolean mIsSend;

    private View.OnClickListener mOnClickVoice;
    /**
     * Content width in pixels, set once in the constructor from the screen width; picture, video
     * and voice sizes are all derived from it.
     */
    private int mWidth = 0;
    private int mPadding = 0;
    /**
     * Smallest voice bubble width; the voice width formula adds to this base and clamps back to
     * it.
     */
    private int defaultWidth = 0;

    public TaskDetailsAdapter(Context context, TaskDetailsBean taskDetails,
                              OnTaskItemClickListener onTaskItemClickListener, View.OnClickListener onclickVoice,
                              boolean isSend) {
        mContext = context;
        mTaskDetails = taskDetails;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // If dip2px returns 90 for 30dp on a 1080 px wide screen, mWidth becomes 990. The dp-based
        // sizes are fixed here and are not recomputed after a configuration change.
        mPadding = MeasureUtil.dip2px(mContext, 30);
        mWidth = dm.widthPixels - mPadding;
        defaultWidth = MeasureUtil.dip2px(mContext, 120);
        mOnTaskItemClickListener = onTaskItemClickListener;
        mOnClickVoice = onclickVoice;
        mIsSend = isSend;

    }

    /**
     * Swaps in a whole new details object and redraws every row; the header and row count both
     * come from the new object.
     */
    public void changeData(TaskDetailsBean taskDetails) {
        mTaskDetails = taskDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One header row plus one row per submission. A null submission list still yields 1, so
        // the header always shows.
        return mTaskDetails.getTasksubmit() == null ? 1 : mTaskDetails.getTasksubmit().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads mTaskDetails directly by position, so callers
        // must not rely on getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position maps to submission index position -
        // 1 in getView.
        return position == 0 ? itemTitleType : itemCommentType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * On first use a row is inflated and its child views cached in a holder stored as the tag. A
     * recycled row gets its holder back from the tag. The cast is only correct because the list
     * recycles rows per view type. Every visibility and listener is set again below because a
     * recycled row keeps whatever the previous item left.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder = null;
        CommentHolder commentHolder = null;
        final int type = getItemViewType(position);
        if (convertView == null) {
            if (type == itemTitleType) {
                titleHolder = new TitleHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_task_details_header, null, false);
                titleHolder.txtTaskDetailsHeaderTime = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsHeaderTime);
                titleHolder.txtTaskDetailsHeaderSender = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsHeaderSender);
                titleHolder.txtTaskDetailsHeaderClass = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsHeaderClass);
                titleHolder.txtTaskDetailsConfirmNum = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsConfirmNum);
                titleHolder.txtTaskDetailsFbNum = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbNum);
                titleHolder.layTaskDetailsHeaderContext = (LinearLayout) convertView
                        .findViewById(R.id.layTaskDetailsHeaderContext);
                titleHolder.mpTaskDetailsHeaderPics = (MultyPicView) convertView
                        .findViewById(R.id.mpTaskDetailsHeaderPics);
                // Caps the grid at nine pictures; the same limit is applied to both grids in reply
                // rows.
                titleHolder.mpTaskDetailsHeaderPics.setMaxChildCount(9);
                titleHolder.imgTaskDetailsHeaderPlay = (ImageView) convertView
                        .findViewById(R.id.imgTaskDetailsHeaderPlay);
                titleHolder.txtTaskDetailsFbAgree = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbAgree);
                convertView.setTag(titleHolder);
            } else {
                commentHolder = new CommentHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.adapter_task_details_comment, null, false);
                commentHolder.cimgTaskDetailsFbHead = (CircleImageView) convertView
                        .findViewById(R.id.cimgTaskDetailsFbHead);
                commentHolder.txtTaskDetailsFbName = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbName);
                commentHolder.txtTaskDetailsFbNotes = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbNotes);
                commentHolder.layTaskDetailsFbContext = (LinearLayout) convertView
                        .findViewById(R.id.layTaskDetailsFbContext);
                commentHolder.layCommentDp = (LinearLayout) convertView
                        .findViewById(R.id.layCommentDp);
                commentHolder.layTaskDetailsCommentContext = (LinearLayout) convertView
                        .findViewById(R.id.layTaskDetailsCommentContext);
                commentHolder.txtTaskDetailsFbTime = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbTime);
                commentHolder.txtTaskDetailsFbRespond = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbRespond);
                commentHolder.txtTaskDetailsFbAgree = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsFbAgree);
                commentHolder.txtTaskDetailsCommentAgree = (TextView) convertView
                        .findViewById(R.id.txtTaskDetailsCommentAgree);
                commentHolder.mpTaskDetailsFbPics = (MultyPicView) convertView
                        .findViewById(R.id.mpTaskDetailsFbPics);
                commentHolder.mpTaskDetailsFbPics.setMaxChildCount(9);
                commentHolder.mpTaskDetailsCommentPics = (MultyPicView) convertView
                        .findViewById(R.id.mpTaskDetailsCommentPics);
                commentHolder.mpTaskDetailsCommentPics.setMaxChildCount(9);
                commentHolder.imgTaskDetailsFbPlay = (ImageView) convertView
                        .findViewById(R.id.imgTaskDetailsFbPlay);
                commentHolder.imgTaskDetailsCommentPlay = (ImageView) convertView
                        .findViewById(R.id.imgTaskDetailsCommentPlay);
                convertView.setTag(commentHolder);
            }
        } else {
            if (type == itemTitleType) {
                titleHolder = (TitleHolder) convertView.getTag();
            } else {
                commentHolder = (CommentHolder) convertView.getTag();
            }
        }
        if (type == itemTitleType) {
            // The header relies on getBaseinfo() being non-null; its fields are read without a
            // null check.
            final TeacherTaskBaseinfo baseInfo = mTaskDetails.getBaseinfo();
            titleHolder.txtTaskDetailsHeaderTime.setText(TimeUtils
                    .convertDataForTimeMillis("yyyy-MM-dd HH:mm",
                            baseInfo.getAddtime()));
            titleHolder.txtTaskDetailsHeaderSender.setText(baseInfo.getName());
            titleHolder.txtTaskDetailsHeaderClass.setText(baseInfo.getClassname());
            // The encourage button in the header only appears for a receiver; it reports position,
            // which is always 0 here.
            titleHolder.txtTaskDetailsFbAgree.setVisibility(mIsSend ? View.GONE : View.VISIBLE);
            titleHolder.txtTaskDetailsFbAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTaskItemClickListener != null) {
                        mOnTaskItemClickListener.clickEncourage(position);
                    }
                }
            });
            // Send mode shows "read/total" and a feedback count. The other mode hides both, and
            // mIsSend never changes, so they never need to be made visible again.
            if (mIsSend) {
                titleHolder.txtTaskDetailsConfirmNum.setText(baseInfo.getReadNum() + "/"
                        + baseInfo.getSenderNum() + " 已读");
                titleHolder.txtTaskDetailsConfirmNum
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the read counter opens the confirmation list for this
                                // task; the id is read from mTaskDetails at tap time, so it
                                // follows changeData.
                                Intent i = new Intent(mContext,
                                        TaskConfirmListActivity.class);
                                i.putExtra("taskjobid", mTaskDetails
                                        .getBaseinfo().getId());
                                mContext.startActivity(i);
                            }
                        });
                titleHolder.txtTaskDetailsFbNum.setText(baseInfo.getFeedbackNum()+"次反馈");
            } else {
                titleHolder.txtTaskDetailsConfirmNum.setVisibility(View.GONE);
                titleHolder.txtTaskDetailsFbNum.setVisibility(View.GONE);
            }
            // The content area is rebuilt from scratch on each bind, so views added for an earlier
            // item never stay on a recycled row.
            titleHolder.layTaskDetailsHeaderContext.removeAllViews();
            // Voice clips take priority: when any exist the text content is not shown at all, and
            // text is only added when it is non-empty.
            if (baseInfo.getSounds() != null && baseInfo.getSounds().size() > 0) {
                for (int i = 0; i < baseInfo.getSounds().size(); i++) {
                    int voiceLenght = baseInfo.getSounds().get(i).getSize();
                    double ratio = ((double) voiceLenght) / 60.0;
                    // The bubble width grows linearly with clip length up to 60. With mWidth 990
                    // and defaultWidth 360, a 30 clip gives (630 * 0.5) + 360 = 675 and a 0 clip
                    // gives 360. Lengths over 60 are not capped and give widths past mWidth.
                    // Negative results are clamped to defaultWidth on the next line.
                    int width = (int) ((mWidth - defaultWidth) * ratio) + defaultWidth;
                    // The false flag marks this as a submitted clip rather than an evaluation
                    // clip; position lets the voice listener find which row the clip belongs to.
                    titleHolder.layTaskDetailsHeaderContext.addView(getVoiceView(voiceLenght, position, i, false),
                            width < defaultWidth ? defaultWidth : width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else if(!StringUtils.isEmpty(mTaskDetails.getBaseinfo().getContent())){
                titleHolder.layTaskDetailsHeaderContext.addView(getContextView(baseInfo.getContent()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A video preview is used only when both the thumbnail and the URL are non-empty;
            // otherwise the picture list is shown instead.
            if (!StringUtils.isEmpty(baseInfo.getVideoPic()) && !StringUtils.isEmpty(baseInfo.getVideourl())) {
                // Height is two thirds of the width, computed with integer division first: 990 / 3
                // = 330, times 2 gives 660.
                titleHolder.mpTaskDetailsHeaderPics.setSingleImg(baseInfo.getVideoPic(), mWidth, mWidth / 3 * 2);
                final TeacherTaskBaseinfo baseData = baseInfo;
                titleHolder.mpTaskDetailsHeaderPics.setClickCallback(
                        new MultyPicView.ClickCallback() {
                            @Override
                            public void callback(int index, String[] str) {
                                // MimeTypeMap derives the type from the URL's file extension; an
                                // unknown extension gives a null type, leaving the viewer app to
                                // decide.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(baseData.getVideourl());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                                mediaIntent.setDataAndType(Uri.parse(baseData.getVideourl()), mimeType);
                                mContext.startActivity(mediaIntent);
                            }
                        });
                titleHolder.mpTaskDetailsHeaderPics.setVisibility(View.VISIBLE);
                titleHolder.imgTaskDetailsHeaderPlay.setVisibility(View.VISIBLE);
            } else {
                // The play overlay must be hidden whenever no video is shown, since a recycled row
                // may still show it.
                titleHolder.imgTaskDetailsHeaderPlay.setVisibility(View.GONE);
                if (baseInfo.getPics() != null && baseInfo.getPics().size() > 0) {
                    // Picture taps go to the shared callback, which opens the full-size viewer at
                    // the tapped index.
                    titleHolder.mpTaskDetailsHeaderPics.setClickCallback(picsClickCallback);
                    // Several pictures go into the grid; a single one is shown at full content
                    // width with the same two-thirds height as a video.
                    if (baseInfo.getPics().size() > 1) {
                        String[] arr  = baseInfo.getPics().toArray(new String[baseInfo.getPics().size()]);
                        titleHolder.mpTaskDetailsHeaderPics.setImgs(arr);
                    } else {
                        titleHolder.mpTaskDetailsHeaderPics.setSingleImg(baseInfo.getPics().get(0), mWidth, mWidth / 3 * 2);
                    }
                    titleHolder.mpTaskDetailsHeaderPics.setVisibility(View.VISIBLE);
                } else {
                    titleHolder.mpTaskDetailsHeaderPics.setVisibility(View.GONE);
                }
            }

        } else {
            // Row positions are shifted by one for the header, so row 1 shows submission 0.
            final TaskSubmitBean array = mTaskDetails.getTasksubmit().get(
                    position - 1);
            // The avatar loads asynchronously through the shared ImageLoader instance into the
            // recycled image view.
            ImageLoader.getInstance().displayImage(array.getHeadurl(),
                    commentHolder.cimgTaskDetailsFbHead);
            commentHolder.txtTaskDetailsFbName.setText(array.getBackupname());
            // The notes line is always hidden in this adapter.
            commentHolder.txtTaskDetailsFbNotes.setVisibility(View.GONE);
            commentHolder.txtTaskDetailsFbTime.setText(TimeUtils
                    .convertDataForTimeMillis("yyyy-MM-dd HH:mm",
                            array.getAddtime()));
            commentHolder.layTaskDetailsFbContext.removeAllViews();
            if (array.getSounds() != null && array.getSounds().size() > 0) {
                for (int i = 0; i < array.getSounds().size(); i++) {
                    int voiceLenght = array.getSounds().get(i).getSize();
                    double ratio = ((double) voiceLenght) / 60.0;
                    int width = (int) ((mWidth - defaultWidth) * ratio) + defaultWidth;
                    commentHolder.layTaskDetailsFbContext.addView(getVoiceView(voiceLenght, position, i, false),
                            width < defaultWidth ? defaultWidth : width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                commentHolder.layTaskDetailsFbContext.addView(getContextView(array.getContent()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (!StringUtils.isEmpty(array.getVideopic()) && !StringUtils.isEmpty(array.getVideourl())) {
                commentHolder.mpTaskDetailsFbPics.setSingleImg(array.getVideopic(), mWidth, mWidth / 3 * 2);
                final TaskSubmitBean submitData = array;
                commentHolder.mpTaskDetailsFbPics.setClickCallback(
                        new MultyPicView.ClickCallback() {
                            @Override
                            public void callback(int index, String[] str) {
                                String extension = MimeTypeMap.getFileExtensionFromUrl(submitData.getVideourl());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                                mediaIntent.setDataAndType(Uri.parse(submitData.getVideourl()), mimeType);
                                mContext.startActivity(mediaIntent);
                            }
                        });
                commentHolder.mpTaskDetailsFbPics.setVisibility(View.VISIBLE);
                commentHolder.imgTaskDetailsFbPlay.setVisibility(View.VISIBLE);
            } else {
                commentHolder.imgTaskDetailsFbPlay.setVisibility(View.GONE);
                if (array.getPics() != null && array.getPics().size() > 0) {
                    commentHolder.mpTaskDetailsFbPics.setClickCallback(picsClickCallback);
                    if (array.getPics().size() > 1) {
                        String[] arr  = array.getPics().toArray(new String[array.getPics().size()]);
                        commentHolder.mpTaskDetailsFbPics.setImgs(arr);
                    } else {
                        commentHolder.mpTaskDetailsFbPics.setSingleImg(array.getPics().get(0), mWidth, mWidth / 3 * 2);
                    }
                    commentHolder.mpTaskDetailsFbPics.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.mpTaskDetailsFbPics.setVisibility(View.GONE);
                }
            }
            // The evaluation block is only refilled when an evaluation exists. Without one, the
            // mode branches below hide layCommentDp, so stale evaluation content is never visible.
            if (array.getDp() != null) {

                commentHolder.layTaskDetailsCommentContext.removeAllViews();
                if (array.getDp().getSounds() != null && array.getDp().getSounds().size() > 0) {
                    for (int i = 0; i < array.getDp().getSounds().size(); i++) {
                        int voiceLenght = array.getDp().getSounds().get(i).getSize();
                        double ratio = ((double) voiceLenght) / 60.0;
                        int width = (int) ((mWidth - defaultWidth) * ratio) + defaultWidth;
                        // true marks these as evaluation clips, so the voice listener can tell
                        // them from the submitted clips of the same row and index.
                        commentHolder.layTaskDetailsCommentContext.addView(getVoiceView(voiceLenght, position, i, true),
                                width < defaultWidth ? defaultWidth : width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    commentHolder.layTaskDetailsCommentContext.addView(getContextView(array.getDp().getContent()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (!StringUtils.isEmpty(array.getDp().getVideoPic()) && !StringUtils.isEmpty(array.getDp().getVideourl())) {
                    // The evaluation media sits in a narrower area, so its width is reduced by
                    // another padding. With mWidth 990 and mPadding 90, that gives 900 by 600.
                    commentHolder.mpTaskDetailsCommentPics.setSingleImg(array.getDp().getVideoPic(),
                            mWidth - mPadding, (mWidth - mPadding) / 3 * 2);
                    final TaskEvaluateBean dpBean = array.getDp();
                    commentHolder.mpTaskDetailsCommentPics.setClickCallback(
                            new MultyPicView.ClickCallback() {
                                @Override
                                public void callback(int index, String[] str) {
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(dpBean.getVideourl());
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                                    mediaIntent.setDataAndType(Uri.parse(dpBean.getVideourl()), mimeType);
                                    mContext.startActivity(mediaIntent);
                                }
                            });
                    commentHolder.mpTaskDetailsCommentPics.setVisibility(View.VISIBLE);
                    commentHolder.imgTaskDetailsCommentPlay.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.imgTaskDetailsCommentPlay.setVisibility(View.GONE);
                    if (array.getDp().getPics() != null && array.getDp().getPics().size() > 0) {
                        commentHolder.mpTaskDetailsCommentPics.setClickCallback(picsClickCallback);
                        if (array.getDp().getPics().size() > 1) {
                            String[] arr  = array.getDp().getPics().toArray(new String[array.getDp().getPics().size()]);
                            commentHolder.mpTaskDetailsCommentPics.setImgs(arr);
                        } else {
                            commentHolder.mpTaskDetailsCommentPics.setSingleImg(array.getDp().getPics().get(0), mWidth - mPadding, (mWidth - mPadding) / 3 * 2);
                        }
                        commentHolder.mpTaskDetailsCommentPics.setVisibility(View.VISIBLE);
                    } else {
                        commentHolder.mpTaskDetailsCommentPics.setVisibility(View.GONE);
                    }
                }
            }
            // In send mode each reply can be reviewed once: the respond button shows only while no
            // evaluation exists. Once evaluated, the evaluation block and its received count
            // appear instead.
            if (mIsSend) {
                if (array.getDp() == null) {
                    commentHolder.txtTaskDetailsFbRespond.setVisibility(View.VISIBLE);
                    commentHolder.txtTaskDetailsFbRespond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnTaskItemClickListener != null) {
                                // clickReview gets the submission index (position - 1), while
                                // clickEncourage in this adapter gets the raw list position.
                                // Listeners must offset one but not the other.
                                mOnTaskItemClickListener.clickReview(position - 1);
                            }
                        }
                    });
                    commentHolder.layCommentDp.setVisibility(View.GONE);
                } else {
                    commentHolder.txtTaskDetailsFbRespond.setVisibility(View.GONE);
                    commentHolder.layCommentDp.setVisibility(View.VISIBLE);
                    // The received-appreciation label only appears when the evaluation has a
                    // positive count; zero hides it.
                    if (array.getDp().getThanksNum() > 0) {
                        commentHolder.txtTaskDetailsCommentAgree.setVisibility(View.VISIBLE);
                        commentHolder.txtTaskDetailsCommentAgree.setText("收到赞赏" + array.getDp().getThanksNum());
                        commentHolder.txtTaskDetailsCommentAgree.setBackgroundResource(R.mipmap.bg_task_received_agree);
                    } else {
                        commentHolder.txtTaskDetailsCommentAgree.setVisibility(View.GONE);
                    }
                }
                // In send mode the reply's encourage button is always shown and tappable; its text
                // and background come from the layout, or from whatever a previous bind set.
                commentHolder.txtTaskDetailsFbAgree.setVisibility(View.VISIBLE);
                commentHolder.txtTaskDetailsFbAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnTaskItemClickListener != null) {
                            mOnTaskItemClickListener.clickEncourage(position);
                        }
                    }
                });
            } else {
                // In receive mode the evaluation block follows the presence of an evaluation, and
                // the respond button is never offered.
                if (array.getDp() == null) {
                    commentHolder.layCommentDp
                            .setVisibility(View.GONE);
                } else {
                    commentHolder.layCommentDp
                            .setVisibility(View.VISIBLE);
                }
                commentHolder.txtTaskDetailsFbRespond.setVisibility(View.GONE);
                // The reply's own appreciation count is only displayed, not clickable here, and
                // hidden at zero.
                if (array.getEncourageNum() > 0) {
                    commentHolder.txtTaskDetailsFbAgree.setVisibility(View.VISIBLE);
                    commentHolder.txtTaskDetailsFbAgree.setText("收到赞赏" + array.getEncourageNum());
                    commentHolder.txtTaskDetailsFbAgree.setBackgroundResource(R.mipmap.bg_task_received_agree);
                } else {
                    commentHolder.txtTaskDetailsFbAgree.setVisibility(View.GONE);
                }
                // In receive mode the encourage action sits on the evaluation's button and is
                // wired even when the evaluation block itself is hidden.
                commentHolder.txtTaskDetailsCommentAgree.setVisibility(View.VISIBLE);
                commentHolder.txtTaskDetailsCommentAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnTaskItemClickListener != null) {
                            mOnTaskItemClickListener.clickEncourage(position);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Inflates one voice bubble and tags its play icon with the row position, the clip index and
     * whether it belongs to an evaluation. The single shared mOnClickVoice reads those tags to
     * find the clip to play. The length is shown followed by a double-quote mark.
     */
    private View getVoiceView(int voiceLenght, int taskIndex, int voiceIndex, boolean dpVoice) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_task_voice, null);
        TextView txtVoiceLength = (TextView) view.findViewById(R.id.txtVoiceLength);
        ImageView imgVoice = (ImageView) view.findViewById(R.id.imgTaskVoice);
        imgVoice.setTag(R.string.str_task_index, taskIndex);
        imgVoice.setTag(R.string.str_voice_index, voiceIndex);
        // R.string.app_name is used purely as a unique tag key for the evaluation flag; the
        // listener must read it with the same key.
        imgVoice.setTag(R.string.app_name, dpVoice);
        imgVoice.setOnClickListener(mOnClickVoice);
        txtVoiceLength.setText(voiceLenght+"\"");
        return view;
    }

    /**
     * Builds a plain dark-grey text view for text content; null text becomes empty so the call
     * never fails on missing content.
     */
    private TextView getContextView(String strContext) {
        TextView txtContext = new TextView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtContext.setTextColor(Color.parseColor("#333333"));
        txtContext.setText(strContext == null ? "" : strContext);
        txtContext.setLayoutParams(lp);
        return txtContext;
    }

    /**
     * Caches the header row's child views so rebinding avoids repeated findViewById lookups.
     */
    class TitleHolder {
        private TextView txtTaskDetailsHeaderTime;
        private TextView txtTaskDetailsHeaderSender;
        private TextView txtTaskDetailsHeaderClass;
        private TextView txtTaskDetailsConfirmNum;
        private TextView txtTaskDetailsFbNum;
        private LinearLayout layTaskDetailsHeaderContext;
        private TextView txtTaskDetailsFbAgree;
        private MultyPicView mpTaskDetailsHeaderPics;
        private ImageView imgTaskDetailsHeaderPlay;
    }

    /**
     * Caches a reply row's child views, covering both the submission part and its evaluation part.
     */
    class CommentHolder {
        private CircleImageView cimgTaskDetailsFbHead;
        private TextView txtTaskDetailsFbName;
        private TextView txtTaskDetailsFbNotes;
        private TextView txtTaskDetailsFbTime;
        private LinearLayout layTaskDetailsFbContext;
        private LinearLayout layCommentDp;
        private LinearLayout layTaskDetailsCommentContext;
        private TextView txtTaskDetailsFbRespond;
        private TextView txtTaskDetailsFbAgree;
        private TextView txtTaskDetailsCommentAgree;
        private MultyPicView mpTaskDetailsFbPics;
        private MultyPicView mpTaskDetailsCommentPics;
        private ImageView imgTaskDetailsFbPlay;
        private ImageView imgTaskDetailsCommentPlay;
    }

    /**
     * Callback for row actions. The position passed differs by method: clickReview gets a
     * submission index, while clickEncourage gets the adapter position.
     */
    public interface OnTaskItemClickListener {

        void clickComments(int position);

        void clickReview(int position);

        void clickEncourage(int position);

    }

    /**
     * Shared by every picture grid. It opens the photo viewer with the grid's full list of URLs
     * and the tapped index. mContext is read at tap time, after the constructor has set it.
     */
    private MultyPicView.ClickCallback picsClickCallback = new MultyPicView.ClickCallback() {
        @Override
        public void callback(int index, String[] str) {
            Intent intent = new Intent(mContext, PhotoDownActivity.class);
            intent.putStringArrayListExtra("photos", new ArrayList<String>(Arrays.asList(str)));
            intent.putExtra("index", index);
            mContext.startActivity(intent);
        }
    };
}
