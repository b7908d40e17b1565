/*
 * Shows the installed app's version and, on tap, asks the server whether an upgrade exists. The
 * check row posts an empty form to the check-update address with the activity itself as the OkHttp
 * callback. The reply arrives off the main thread, so every UI reaction is posted through
 * mHandler. An upgrade level of 1 or 2 opens a confirm dialog that is built once and reused, and
 * whose confirm button opens an app-store web page for this package. Any other level, an
 * unsuccessful reply or a network failure ends in a toast.
 */
package com.peldenix.teacher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.ShengjiBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.ToastUtil;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 系统更新
 */
public class SystemUpdateActivity extends BaseActivity implements Callback{

    private ImageView imgBack;
    private TextView txtVersion;
    private View layCheckUpdate;
    private TextView txtConfirmUpdate,txtCancelUpdate;

    /**
     * Stays empty if the package lookup fails, so the label then shows the app name alone.
     */
    private String version="";

    /**
     * Created on the first showDialog call and kept afterwards; the confirm and cancel cases below
     * assume it exists, which holds because their buttons live only inside this dialog.
     */
    private AlertDialog mDialog;

    /**
     * One listener serves the back icon, the check row and both dialog buttons, switching on the
     * view id.
     */
    private View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.img_update_back:
                    finish();
                    break;
                case R.id.lay_check_update:
                    // An empty form body: the check request carries no parameters.
                    RequestBody requestBody=new FormEncodingBuilder().build();
                    // Passing this activity as the callback routes the reply to onResponse or
                    // onFailure below.
                    OkHttpUtils.simplePost(ServiceHostUtils.getCheckUpdate(),requestBody,SystemUpdateActivity.this);
                    break;
                case R.id.txt_confirm_update:
                    //启动到应用宝下载
                    Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + MyApplication.getApplication().packageName);
                    // ACTION_VIEW with an http URI hands the page to whichever browser or store
                    // app handles it; the dialog is then closed so it is not still open when the
                    // user returns.
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    if (mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    break;
                case R.id.txt_cancel_update:
                    if (mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_update);
        imgBack = (ImageView) this.findViewById(R.id.img_update_back);
        txtVersion = (TextView) this.findViewById(R.id.txt_version);
        layCheckUpdate = this.findViewById(R.id.lay_check_update);

        String appName = getResources().getString(R.string.app_name);

        try {
            // The version name is appended straight after the app name with no separator, e.g. a
            // versionName of 2.1 is shown directly after the name.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txtVersion.setText(appName+version);
        setListener();
    }

    protected void setListener() {
        imgBack.setOnClickListener(onclick);
        layCheckUpdate.setOnClickListener(onclick);
    }

    /**
     * Builds the dialog on first use and only re-shows it later, so the button listeners are
     * attached once. show() comes before getWindow().setContentView because AlertDialog installs
     * its own layout when first shown, which would otherwise replace the custom view.
     */
    private void showDialog(){
        if (mDialog==null){
            LayoutInflater inflater=(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view=inflater.inflate(R.layout.layout_dialog_update,null);
            mDialog=new AlertDialog.Builder(this).
                    create();
            mDialog.show();
            mDialog.getWindow().setContentView(view);
            txtConfirmUpdate = (TextView) view.findViewById(R.id.txt_confirm_update);
            txtConfirmUpdate.setOnClickListener(onclick);

            txtCancelUpdate = (TextView) view.findViewById(R.id.txt_cancel_update);
            txtCancelUpdate.setOnClickListener(onclick);
        }else if (!mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * Empty handler used only for post(); it is created while the activity is constructed on the
     * main thread, so posted runnables run there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void onFailure(Request request, IOException e) {
        // OkHttp calls this on a background thread, and toasts must be shown from the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.TextToast(SystemUpdateActivity.this,"检查更新失败，请检查网络",Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Unsuccessful responses and network failures both show a short message to the user.
        if (response.isSuccessful()){
            // The URL of the request that produced this reply is compared exactly with the
            // check-update address; a reply for any other address is read and then ignored.
            String strUrl = response.request().httpUrl().toString();
            String strData = response.body().string();
            Gson gson=new Gson();
            if (strUrl.equals(ServiceHostUtils.getCheckUpdate())){
                Type type=new TypeToken<RequestBean<ShengjiBean>>(){}.getType();
                final RequestBean<ShengjiBean> data= gson.fromJson(strData,type);
                // Level 2 and level 1 lead to the same dialog; any other value, e.g. 0, means no
                // upgrade and shows the up-to-date toast.
                int grade=Integer.valueOf(data.getData().getIsGrade());
                if (grade==2){
                    //语句：运行在主线程
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    });
                }else if (grade==1){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    });
                }else {
                    // The raw reply is logged only in the no-upgrade case.
                    Log.d("SystemUpdateActivity", strData);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.TextToast(SystemUpdateActivity.this,"当前已是最新版本",Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        }else {
            // The body is never read on this path, so it is closed explicitly to release the
            // connection.
            response.body().close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.TextToast(SystemUpdateActivity.this,"检查更新失败",Toast.LENGTH_LONG);
                }
            });
        }
    }
}
