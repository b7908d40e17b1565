/*
 * Shows a blocking notice that the feature is only for designated school staff, with one button
 * that leaves the calling activity and one that closes just the notice. showDialog builds an
 * AlertDialog, replaces its content with a custom layout, relabels both buttons and wires their
 * clicks. The dialog and activity are kept in fields so the anonymous listeners can reach them
 * after showDialog returns.
 */
package com.peldenix.teacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class ApplyPageDialog
{
    public  AlertDialog mAlertDialog;
    public Activity mActivity;
    TextView dialogYes,dialogNo,messgedialog_send;
    public void showDialog(Activity mActivity)
    {
        this.mActivity = mActivity;
        mAlertDialog = new AlertDialog.Builder(this.mActivity).create();
        // show() must come before setContentView, because showing the dialog installs its default
        // alert layout, which would replace content set earlier.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.activity_sendmeassge_dialog);

        dialogYes = (TextView)window.findViewById(R.id.send_dialog_yes);
        // The yes view is relabelled as exit and the no view as next step, so the exit path
        // finishes the activity while next step lets the user carry on.
        dialogYes.setText("退出");
        dialogNo = (TextView)window.findViewById(R.id.send_dialog_no);
        dialogNo.setText("下一步");
        messgedialog_send = (TextView) window.findViewById(R.id.messgedialog_send);
        String str = "本功能只用于学校指定人员申请开通学校空间。" +
                "其他老师、家长和学生无需申请。";
        messgedialog_send.setText(str);
        messgedialog_send.setGravity(Gravity.LEFT | Gravity.CENTER);


        dialogYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ApplyPageDialog.this.mAlertDialog.dismiss();
                ApplyPageDialog.this.mActivity.finish();
            }
        });

        dialogNo.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                ApplyPageDialog.this.mAlertDialog.dismiss();
            }
        });

        // This blocks only outside taps; the back key can still cancel, since cancelable keeps its
        // default.
        mAlertDialog.setCanceledOnTouchOutside  (false);
    }
}
