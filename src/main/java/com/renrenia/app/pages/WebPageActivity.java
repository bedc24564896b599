/*
 * General web screen that shows the page and title passed in the launching intent under the TITLE
 * and URL keys. It adds a close button that finishes at once and a back arrow that steps through
 * page history before finishing.
 */
package com.renrenia.app.pages;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hjq.bar.OnTitleBarListener;
import com.renrenia.app.R;
import com.renrenia.app.system.AppConstants;

public class WebPageActivity extends TitleWebViewActivity {

    private String title, url;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // getStringExtra returns null when the extra is absent, so the title and URL are null
        // unless the caller set them.
        title = getIntent().getStringExtra(AppConstants.Keys.TITLE);
        url = getIntent().getStringExtra(AppConstants.Keys.URL);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> finish());
        setTitleStyle();
    }

    private void setTitleStyle() {
        titleBar.setTitle(title);
        titleBar.setLeftIcon(R.drawable.bar_arrows_left_white);

        // Replaces the listener set in the base class, so the back arrow finishes the screen once
        // the web view has no history left.
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                if (!handleGoBack()) {
                    finish();
                }
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of the back key is handled; returning false, as when history is
        // empty, leaves the key to normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return handleGoBack();
            }
        }
        return false;
    }


}
