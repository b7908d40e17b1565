/*
 * Registers every activity built on this base with ActivityManagement when it is created and
 * removes it when it is destroyed, so the shared list holds only live activities.
 */
package com.peldenix.teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peldenix.teacher.utils.ActivityManagement;

/**
 * Activity的所有公共操作在此抽取
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagement.getInstance().addActivity(this);
    }


    @Override
    protected void onDestroy() {
        ActivityManagement.getInstance().removeActivity(this);
        super.onDestroy();
    }

}
