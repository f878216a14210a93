/*
 * onCreate loads the signed-in user id and VIP level from the preferences and registers the screen
 * with MyApplication, and onDestroy removes it again. The values are read once per screen, so a
 * later sign-in does not change screens that are already open.
 */
package com.calrivio.safepic.u;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivio.safepic.R;
import com.calrivio.safepic.conf.AppConfig;
import com.calrivio.safepic.conf.MyApplication;

/**
 * Every screen: the "pre_calc" preferences with the signed-in user, and the shared toolbar.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected SharedPreferences mPreferences;
    /**
     * Empty when no account has signed in.
     */
    protected String mUserId;
    protected int mUserVip;

    protected TextView toolbar_title;
    protected ImageView toolbar_iv_left;
    protected TextView toolbar_tv_left;
    protected TextView toolbar_tv_right;
    protected ImageView toolbar_iv_right;
    protected ImageView toolbar_iv_right1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Subclasses must call super.onCreate before touching mPreferences or the user fields,
        // because they are null or zero until this point.
        mPreferences = getSharedPreferences("pre_calc", MODE_PRIVATE);
        mUserId = mPreferences.getString(AppConfig.KEY_USER_ID, "");
        mUserVip = mPreferences.getInt(AppConfig.USER_VIP_KEY, 0);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /** Binds the toolbar that the screen's layout includes (layout/toolbar). */
    protected void setToolBar() {
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_iv_left = (ImageView) findViewById(R.id.toolbar_iv_left);
        toolbar_tv_left = (TextView) findViewById(R.id.toolbar_tv_left);
        toolbar_tv_right = (TextView) findViewById(R.id.toolbar_tv_right);
        toolbar_iv_right = (ImageView) findViewById(R.id.toolbar_iv_right);
        toolbar_iv_right1 = (ImageView) findViewById(R.id.toolbar_iv_right1);
    }
}
