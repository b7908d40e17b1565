/*
 * Builds a homework post from a text, up to nine images and one or more receiver groups, then
 * passes it to WorkAuthorActivity for the next step. Images come from an album picker or the
 * camera through a bottom popup. Receiver groups come from TaskChooseUserActivity, either all at
 * once or one group at a time. The results of those screens arrive in onActivityResult, which
 * updates mCheckedArray, mListData and the two adapters they feed. The photo path, images, groups
 * and built bean are saved with the instance state and restored when the activity is recreated.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.SendImageAdapter;
import com.peldenix.teacher.adapters.SendTaskGroupAdapter;
import com.peldenix.teacher.beans.ImageBean;
import com.peldenix.teacher.beans.SendWorkBean;
import com.peldenix.teacher.beans.TaskSendGroupBean;
import com.peldenix.teacher.popupwindows.BottomListPopupwindow;
import com.peldenix.teacher.utils.FileUtils;
import com.peldenix.teacher.view.FixedGridView;
import com.peldenix.teacher.view.FixedListView;
import com.peldenix.teacher.view.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SendWorkActivity extends BaseActivity {

    private ImageView imgSendWorkBack;
    private TextView txtSendWorkConfirm;
    private TextView txtWorkChooseSender;
    private EditText edtSendWorkContext;
    private FixedGridView gdvSendWorkPics;
    private FixedListView lsvSendWorkGroups;

    private SendImageAdapter sendImageAdapter;

    /**
     * Images currently attached. The album result replaces this list, the camera result appends to
     * it and the delete icon removes from it; after each change it is passed to the image adapter.
     */
    private ArrayList<ImageBean> mCheckedArray = new ArrayList<>();

    /**
     * Request codes that tell onActivityResult which screen has returned, so each value must stay
     * distinct.
     */
    private final int SelectImageRequest = 0x01;
    private final int TakePhotoRequest = 0x02;
    private final int ChooseUserRequest = 0x03;
    private final int SingleChooseUserRequest = 0x04;
    private final int SendWorkRequest = 0x05;

    /**
     * Every group returned by the multi-choose screen, including groups with no chosen members.
     * The list view shows only the groups whose checked count is above zero.
     */
    private ArrayList<TaskSendGroupBean> mListData;
    private SendTaskGroupAdapter sendTaskGroupAdapter;

    /**
     * Created on the first tap of an image-less grid cell. Its rows are strType with matching
     * mColors, and its item clicks go to onItemClick under the popup's list id.
     */
    private BottomListPopupwindow mBottomListPopupwindow;
    private String[] strType = new String[]{"相册", "拍照", "取消"};
    private int[] mColors = new int[]{Color.parseColor("#f87b3d"), Color.parseColor("#f87b3d"), Color.parseColor("#333333")};
    /**
     * mTakePhotoPath is the file the camera writes to and must still be set when TakePhotoRequest
     * returns; dir is the Pictures subfolder that holds it.
     */
    private File mTakePhotoPath,dir;//拍照时指定存储路径

    /**
     * Kept across the WorkAuthorActivity round trip. A cancelled result hands the bean back, so it
     * is reused on the next send.
     */
    private SendWorkBean sendWorkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_work);
        imgSendWorkBack = (ImageView) findViewById(R.id.imgSendWorkBack);
        txtSendWorkConfirm = (TextView) findViewById(R.id.txtSendWorkConfirm);
        txtWorkChooseSender = (TextView) findViewById(R.id.txtWorkChooseSender);
        edtSendWorkContext = (EditText) findViewById(R.id.edtSendWorkContext);
        gdvSendWorkPics = (FixedGridView) findViewById(R.id.gdvSendWorkPics);
        lsvSendWorkGroups = (FixedListView) findViewById(R.id.lsvSendWorkGroups);

        // The adapter starts with no images and a limit of 9. It receives onClick so that its
        // per-image delete icons reach the imgDeleteSendPicture case.
        sendImageAdapter = new SendImageAdapter(this, null, 9, onClick);
        gdvSendWorkPics.setAdapter(sendImageAdapter);

        initListener();

        // Photos go into a StuTeacher folder under the public Pictures directory, created here
        // when it is missing.
        dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "StuTeacher");
        if (!dir.exists() || dir.isFile())
            dir.mkdirs();
    }

    private void initListener() {
        imgSendWorkBack.setOnClickListener(onClick);
        txtWorkChooseSender.setOnClickListener(onClick);
        txtSendWorkConfirm.setOnClickListener(onClick);

        gdvSendWorkPics.setOnItemClickListener(onItemClick);
        lsvSendWorkGroups.setOnItemClickListener(onItemClick);
    }

    /**
     * One listener serves the screen's buttons and the delete icon inside each grid cell, told
     * apart by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSendWorkBack:
                    finish();
                    break;
                case R.id.txtWorkChooseSender:
                    Intent choose = new Intent(SendWorkActivity.this, TaskChooseUserActivity.class);
                    // On the first choice mListData is null and the chooser opens blank; after
                    // that it receives the previous full selection to edit.
                    if (mListData != null)
                        choose.putParcelableArrayListExtra("chooseUser", mListData);
                    choose.putExtra("isWork", true);
                    startActivityForResult(choose, ChooseUserRequest);
                    break;
                case R.id.txtSendWorkConfirm:
                    // Only a confirmed draft builds the bean. Reusing an existing bean keeps any
                    // other fields WorkAuthorActivity returned, while images, receiver and text
                    // are overwritten here.
                    if (checkedInput()) {
                        if(sendWorkBean == null)
                            sendWorkBean = new SendWorkBean();
                        sendWorkBean.setImageArray(mCheckedArray);
                        // Only the first group shown in the list is recorded as receiver;
                        // checkedInput has already ensured the list is not empty.
                        sendWorkBean.setReceiverGroup(sendTaskGroupAdapter.getListData().get(0));
                        sendWorkBean.setContext(edtSendWorkContext.getText().toString());

                        Intent sendwork = new Intent(SendWorkActivity.this, WorkAuthorActivity.class);
                        sendwork.putExtra("sendBean", sendWorkBean);
                        startActivityForResult(sendwork, SendWorkRequest);
                    }
                    break;
                case R.id.imgDeleteSendPicture:
                    // The icon's tag carries its ImageBean. Unchecking it matters because these
                    // beans are handed back to the album picker as checkedArray.
                    if (v.getTag() != null) {
                        ImageBean imageBean = (ImageBean) v.getTag();
                        imageBean.setChecked(false);
                        mCheckedArray.remove(imageBean);
                        sendImageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.gdvSendWorkPics:
                    // Only a cell whose adapter item is null opens the source popup; tapping a
                    // cell that holds an image does nothing here.
                    if (sendImageAdapter.getItem(position) == null){
                        showLogoutPopupwindow();
                    }
                    break;
                case R.id.lsvSendWorkGroups:
                    // Editing one group opens the chooser with just that group, and its answer
                    // returns under SingleChooseUserRequest.
                    Intent choose = new Intent(SendWorkActivity.this, TaskChooseUserActivity.class);
                    if (mListData != null)
                        choose.putExtra("singleGroup", (TaskSendGroupBean) sendTaskGroupAdapter.getItem(position));
                    startActivityForResult(choose, SingleChooseUserRequest);
                    break;
                // Popup rows: 0 opens the album picker capped at 9 with the current images
                // preselected, 1 starts the camera, and any other row (the cancel entry) only
                // dismisses.
                case R.id.lsvPopuType:
                    if (position == 0) {
                        Intent intent = new Intent(SendWorkActivity.this, ImageSelectActivity.class);
                        intent.putExtra("maxCount", 9);
                        if (mCheckedArray != null)
                            intent.putParcelableArrayListExtra("checkedArray", mCheckedArray);
                        startActivityForResult(intent, SelectImageRequest);
                    } else if(position == 1) {
                        // The timestamp gives each shot its own name, such as
                        // TeacherImage_<millis>.jpg. The empty file is created first and its Uri
                        // is passed as EXTRA_OUTPUT so the camera writes there. A failed
                        // createNewFile is only printed, and the camera still launches.
                        mTakePhotoPath = new File( dir, "TeacherImage_" + System.currentTimeMillis() + ".jpg");
                        try {
                            mTakePhotoPath.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoPath));
                        startActivityForResult(intent, TakePhotoRequest);
                    }
                    mBottomListPopupwindow.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no photo has been started, an empty string is stored for the path.
        outState.putString("picPath", mTakePhotoPath != null ? mTakePhotoPath.getAbsolutePath() : "");
        outState.putParcelableArrayList("picArray", mCheckedArray);
        outState.putParcelableArrayList("groupArray", mListData);
        outState.putParcelable("sendBean", sendWorkBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring rebuilds the shown groups from the saved mListData with the same checked-count
        // filter used after choosing. The adapter is created here because onCreate never builds
        // it.
        String path = savedInstanceState.getString("picPath");
        mTakePhotoPath = new File(path);
        mCheckedArray = savedInstanceState.getParcelableArrayList("picArray");
        sendImageAdapter.setArrayImageBean(mCheckedArray);
        mListData = savedInstanceState.getParcelableArrayList("groupArray");
        sendWorkBean = savedInstanceState.getParcelable("sendBean");
        if (mListData != null) {
            ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
            for (TaskSendGroupBean group : mListData) {
                if (group.getCheckedCount() > 0)
                    checkData.add(group);
            }
            sendTaskGroupAdapter = new SendTaskGroupAdapter(this, checkData);
            lsvSendWorkGroups.setAdapter(sendTaskGroupAdapter);
        }
    }

    /**
     * Shows the image-source popup at the bottom centre; the anchor view is used only to reach the
     * window.
     */
    private void showLogoutPopupwindow() {
        if (mBottomListPopupwindow == null)
            mBottomListPopupwindow = new BottomListPopupwindow(this, strType, mColors, onItemClick);
        mBottomListPopupwindow.showAtLocation(imgSendWorkBack, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album result replaces the whole image list, because the picker received the current
        // list and returns the full new selection.
        if (SelectImageRequest == requestCode && resultCode == RESULT_OK) {
            mCheckedArray = data.getParcelableArrayListExtra("checkedArray");
            sendImageAdapter.setArrayImageBean(mCheckedArray);
        } else if (TakePhotoRequest == requestCode && resultCode == RESULT_OK) { //拍照成功
            Log.d("SendWorkActivity","onActivityResult");
            // The photo's bean is filled by hand from mTakePhotoPath and dir. For a dir ending in
            // /Pictures/StuTeacher, the text after the last '/' gives the folder name StuTeacher.
            ImageBean imageBean = new ImageBean();
            imageBean.setFilePath(mTakePhotoPath.getAbsolutePath());
            imageBean.setFolderPath(dir.getAbsolutePath());
            imageBean.setFileName(mTakePhotoPath.getName());
            imageBean.setChecked(true);
            imageBean.setFileSize(FileUtils.getFileOrFilesSize(mTakePhotoPath.getAbsolutePath()));
            String floderName = dir.getAbsolutePath().substring(dir.getAbsolutePath().lastIndexOf('/') + 1,dir.getAbsolutePath().length());
            imageBean.setFolderName(floderName);
            if (mCheckedArray == null)
                mCheckedArray = new ArrayList<>();
            mCheckedArray.add(imageBean);
            sendImageAdapter.setArrayImageBean(mCheckedArray);

            // The media scan broadcast makes the new photo visible to the system gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri uri = Uri.fromFile(mTakePhotoPath);

            intent.setData(uri);
            sendBroadcast(intent);
        } else if (ChooseUserRequest == requestCode && resultCode == RESULT_OK) { //选择发送对象
            if (data != null) {
                // Every returned group is kept in mListData, but only groups with at least one
                // checked member are shown. For example, three groups with counts 2, 0 and 1 show
                // the first and third.
                mListData = data.getParcelableArrayListExtra("chooseUser");
                int i = 0;
                ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
                for (; i < mListData.size(); i++) {
                    if (mListData.get(i).getCheckedCount() > 0) {
                        checkData.add(mListData.get(i));
                    }
                }
                if (sendTaskGroupAdapter == null) {
                    sendTaskGroupAdapter = new SendTaskGroupAdapter(this, checkData);
                    lsvSendWorkGroups.setAdapter(sendTaskGroupAdapter);
                } else
                    sendTaskGroupAdapter.changeData(checkData);
            }
        } else if (SingleChooseUserRequest == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // The returned group's member list replaces that of its match by id. The shown
                // list is then rebuilt with the same filter, so a group whose members were all
                // unchecked drops out.
                TaskSendGroupBean taskSendGroupBean = data.getParcelableExtra("singleGroup");
                int i = 0;
                ArrayList<TaskSendGroupBean> checkData = new ArrayList<>();
                for (; i < mListData.size(); i++) {
                    if (mListData.get(i).getId() == taskSendGroupBean.getId()){
                        mListData.get(i).setGroupuser(taskSendGroupBean.getGroupuser());
                    }
                    if (mListData.get(i).getCheckedCount() > 0) {
                        checkData.add(mListData.get(i));
                    }
                }
                sendTaskGroupAdapter.changeData(checkData);
            }
        } else if(SendWorkRequest == requestCode){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            } else if(resultCode == RESULT_CANCELED && data != null){
                sendWorkBean = data.getParcelableExtra("sendBean");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when at least one receiver group is shown and there is an image or
     * non-empty text; each failing case shows its own toast. Whitespace-only text counts as
     * content, because only equality with the empty string is tested.
     */
    private boolean checkedInput() {
        boolean b = false;
        if (sendTaskGroupAdapter == null || sendTaskGroupAdapter.getListData() == null || sendTaskGroupAdapter.getListData().size() == 0)
            MyToast.makeText(this, "请添加发送对象", Toast.LENGTH_SHORT).show();
        else if ((mCheckedArray != null && mCheckedArray.size() != 0) || !edtSendWorkContext.getText().toString().equals(""))
            b = true;
        else
            MyToast.makeText(this, "请至少选择其中一项发送", Toast.LENGTH_SHORT).show();
        return b;
    }
}
