/*
 * Splash screen that can show an advertisement image with a countdown, checks whether the stored
 * login is still valid, and then opens MainActivity. Both requests use this activity as their
 * callback, and onResponse tells them apart by URL. Three paths can open MainActivity: tapping the
 * countdown text, the countdown reaching zero, or a 3 s timer finding no advertisement. The shared
 * exit flag lets only the first path start MainActivity and finish. onDestroy also sets the flag,
 * so later posted jumps do nothing. A login check answering "0" clears the stored user info.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MainActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class LoadingActivity extends BaseActivity implements Callback {

    private TextView txtAdvertisementTime;
    private ImageView imgAdvertisement;

    private Handler mHandler = new Handler();

    private Call advCall;

    /**
     * Set by whichever path opens MainActivity first and by onDestroy. Every jump checks it on the
     * main thread before acting.
     */
    private boolean exit = false;

    /**
     * Written by onResponse when an advertisement URL arrives. The 3 s timer reads it to decide
     * whether to skip straight to MainActivity.
     */
    private String strAdvertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        imgAdvertisement = (ImageView) findViewById(R.id.imgAdvertisement);
        txtAdvertisementTime = (TextView) findViewById(R.id.txtAdvertisementTime);

        //获取广告
        getAdvertisement();

        //判断是否已登录
        getIsLogined();

        //启动线程计时
        new Thread(stopGetAdvertisement).start();

        txtAdvertisementTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping skips the countdown. The exit check stops a second MainActivity if the
                // countdown or timer fires too.
                if (!exit) {
                    exit = true;
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    LoadingActivity.this.finish();
                }
            }
        });
    }

    private void getAdvertisement() {
        RequestBody requestBody = new FormEncodingBuilder().build();
        advCall = OkHttpUtils.simplePost(ServiceHostUtils.getAdvertisement(), requestBody,this);
    }

    //判断是否已登录
    private void getIsLogined() {
        if(MyApplication.getApplication().getUserInfo()!=null) {
            RequestBody requestBody = new FormEncodingBuilder().build();
            // Runs only when user info is stored. The stored token is passed to simplePost along
            // with an empty form.
            OkHttpUtils.simplePost(ServiceHostUtils.getIsLogined(), requestBody, this,MyApplication.getApplication().getUserInfo().getToken());
        }
    }

    @Override
    protected void onDestroy() {
        // exit is set before cancelling so that runnables already posted to mHandler no longer
        // start MainActivity.
        exit = true;
        if (!advCall.isCanceled())
            advCall.cancel();
        super.onDestroy();
    }

    /**
     * Failures are ignored. A failed advertisement request leaves strAdvertisement unset, so the 3
     * s timer opens MainActivity.
     */
    @Override
    public void onFailure(Request request, IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // 获得返回的jSON串
            String url = response.request().httpUrl().toString();
            RequestListBean<Map<String,String>> mDataMessage;
            RequestBean<String> mMessage;
            String strData = response.body().string();

            Type type;

            if (url.equals(ServiceHostUtils.getAdvertisement())) {
                type = new TypeToken<RequestListBean<Map<String, String>>>() {
                }.getType();
                mDataMessage = gson.fromJson(strData, type);

                // Requires code "200" and a non-empty list. Only the first item's "url" value is
                // used.
                if (mDataMessage.getCode().equals("200") && mDataMessage.getData() != null && mDataMessage.getData().size() > 0) {
                    strAdvertisement = mDataMessage.getData().get(0).get("url");

                    //切换到UI线程显示
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(strAdvertisement, imgAdvertisement, ImageLoaderUtils.getOptions(R.mipmap.bg_splash));
                            txtAdvertisementTime.setVisibility(View.VISIBLE);
                        }
                    });

                    // The countdown starts only for a non-empty URL. Otherwise the 3 s timer sees
                    // an empty value and opens MainActivity.
                    if (!StringUtils.isEmpty(strAdvertisement)) {
                        //倒计时
                        new Thread(runnable).start();
                    }
                }
            } else if(url.equals(ServiceHostUtils.getIsLogined())){
                type=new TypeToken<RequestBean<String>>() {
                }.getType();
                mMessage=gson.fromJson(strData,type);
                // Comparing from the literal side also treats null data as "not 0", which leaves
                // the user info in place.
                if("0".equals(mMessage.getData())){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getApplication().setUserInfo(null);
                        }
                    });
                }
            }
        }
    }

    private Runnable runnable = new Runnable() {
        // Trace: time starts at 3. After 1 s it is 2 and "2秒" is posted, after 2 s "1秒", and after
        // 3 s it reaches 0 and the jump is posted. The posted text runnables read time when they
        // run, not when they are posted.
        int time = 3;

        @Override
        public void run() {
            while (time >= 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                time--;

                // The loop condition still holds at 0, so one more second passes and a text update
                // is posted before the loop ends. By then exit is usually set.
                if (time == 0) {
                    //切换UI线程跳转
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!exit) {
                                exit = true;
                                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                                LoadingActivity.this.finish();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtAdvertisementTime.setText(time + "秒");
                        }
                    });
                }
            }
        }
    };

    /**
     * A 3 s timer on its own thread, started in onCreate. If the advertisement call has not been
     * cancelled, it cancels it. When no URL has arrived, it opens MainActivity. If an
     * advertisement did arrive, the countdown handles the jump instead.
     */
    private Runnable stopGetAdvertisement = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A call already cancelled by onDestroy skips the whole jump.
            if (!advCall.isCanceled()) {
                advCall.cancel();
                if (StringUtils.isEmpty(strAdvertisement)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!exit) {
                                exit = true;
                                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                                LoadingActivity.this.finish();
                            }
                        }
                    });
                }
            }
        }
    };
}
