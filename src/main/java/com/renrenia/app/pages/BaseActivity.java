/*
 * Fixes the order in which every page builds itself: onCreate sets the layout, styles the status
 * bar, then calls initData, findViews, initView and loadData, each given the saved state.
 * Subclasses supply those steps and can recolor the status bar later through initImmersionBar.
 */
package com.renrenia.app.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.renrenia.app.R;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, or its findViewById calls find nothing.
        setContentView(getLayoutResId());
        initImmersionBar(this, null);
        initData(savedInstanceState);
        findViews(savedInstanceState);
        initView(savedInstanceState);
        loadData(savedInstanceState);
    }

    /**
     * 获取布局文件ID
     *
     * @return 布局文件ID
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化数据
     *
     * @param savedInstanceState 先前保存的数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化view
     *
     * @param savedInstanceState 先前保存的数据
     */
    protected abstract void findViews(Bundle savedInstanceState);

    /**
     * 初始化view
     *
     * @param savedInstanceState 先前保存的数据
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 加载数据
     *
     * @param savedInstanceState 先前保存的数据
     */
    protected abstract void loadData(Bundle savedInstanceState);

    /**
     * An empty or null color keeps colorPrimary; any other string sets the bar to that color, with
     * dark status-bar text only for white. For example, "#FFFFFF" lowercases to "#ffffff" and
     * turns dark text on, while "#fff" does not.
     */
    public void initImmersionBar(Activity activity, String statusBarBackgroundColor) {
        if (TextUtils.isEmpty(statusBarBackgroundColor)) {
            defaultImmersionBarConfig(activity).statusBarColor(R.color.colorPrimary).init();
        } else {
            boolean isWhite = false;
            if (TextUtils.equals(statusBarBackgroundColor.toLowerCase(), "#ffffff")) {
                isWhite = true;
            }
            defaultImmersionBarConfig(activity).statusBarDarkFont(isWhite, 0.2f).statusBarColor(statusBarBackgroundColor) .init();
        }
    }

    private ImmersionBar defaultImmersionBarConfig(Activity activity){
        return ImmersionBar.with(activity)
                .keyboardEnable(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary);
    }

}
