/*
 * Base class for the app's activities. On create, and again on pause and resume, it records itself
 * as the current context in CSFactory, which other classes read through CSFactory.getCurContext().
 * On create it also sets a 0.75 target heap utilization, drops the title bar, routes the volume
 * keys to the music stream, and copies the "VERSION" and "DB_VERSION" strings from the
 * "SETTING_Infos" preferences into Conts.
 */
package com.ralvetec.tiantian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.Conts;

import dalvik.system.VMRuntime;

/**
 * desc   : 基类
 */
public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    /**
     * Constant to adjust target max memory heap utilization
     */
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CSFactory.setCurContext(this);

        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
        super.onCreate(savedInstanceState);

        // requestWindowFeature only works before content is set, which holds because subclasses
        // call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SharedPreferences settings = this.getSharedPreferences("SETTING_Infos",
                Context.MODE_PRIVATE);

        Conts.version = settings.getString("VERSION",
                "1.0.0");
        Conts.db_version = settings.getString("DB_VERSION", "0");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CSFactory.setCurContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CSFactory.setCurContext(this);
    }
}
