/*
 * Shows a confirmation dialog on the same layout ApplyPageDialog uses, keeping the text the layout
 * defines. The yes view dismisses the dialog and finishes the calling activity, the no view only
 * dismisses it, and outside taps are ignored.
 */
package com.peldenix.teacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peldenix.teacher.R;

public class MyDialogSend
{
    public  AlertDialog mAlertDialog;
    public Activity mActivity;
    public void showDialog(Activity mActivity)
    {
        this.mActivity = mActivity;
        mAlertDialog = new AlertDialog.Builder(this.mActivity).create();
        // Showing first is required; show() installs the default alert layout, which would
        // otherwise replace the custom content.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.activity_sendmeassge_dialog);

        TextView dialogYes = (TextView)window.findViewById(R.id.send_dialog_yes);
        TextView dialogNo = (TextView)window.findViewById(R.id.send_dialog_no);
        dialogYes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MyDialogSend.this.mAlertDialog.dismiss();
                // The dialog is dismissed before the activity finishes so its window closes first.
                MyDialogSend.this.mActivity.finish();
            }
        });

        dialogNo.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                MyDialogSend.this.mAlertDialog.dismiss();
            }
        });

        mAlertDialog.setCanceledOnTouchOutside  (false);
    }
}
