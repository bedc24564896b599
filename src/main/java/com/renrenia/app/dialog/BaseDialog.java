/*
 * Base for fragment dialogs whose look is set by overridable hooks. onCreateView inflates the
 * subclass layout and runs initData, then initView. onViewCreated drops the title bar and applies
 * the outside-touch rule. onStart copies the size, dim, margin, gravity and animation hooks into
 * the window attributes. Showing and dismissing use transactions that tolerate saved state, and a
 * listener set with setOnDismissListener is called after each dismissal.
 */
package com.renrenia.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.renrenia.app.R;

import java.lang.reflect.Field;

public abstract class BaseDialog extends DialogFragment {
    /**
     * Dim behind the dialog on the window's 0 (none) to 1 (opaque) scale; subclasses change it
     * through getDimAmount.
     */
    private static final float DEFAULT_DIM_AMOUNT = 0.2F;
    private DialogInterface.OnDismissListener onDismissListener;

    public BaseDialog() {
    }

    public float getDimAmount() {
        return DEFAULT_DIM_AMOUNT;
    }

    public float getVerticalMargin() {
        return 0.0F;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean needAnimation() {
        return false;
    }

    public boolean isCancelableOutside() {
        return true;
    }

    /**
     * Full screen width in pixels, which the width hooks scale.
     */
    protected static int getWindowWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getWindowHeight() {
        return ScreenUtils.getAppScreenHeight();
    }

    /**
     * Half the screen width, e.g. 1080 px gives 540; onStart turns a result of 0 or less into
     * WRAP_CONTENT.
     */
    public int getDlgWidth() {
        return (int)(getWindowWidth() * 0.5F);
    }

    /**
     * 68% of the app-area height, e.g. 2000 px gives (int)1360.0 = 1360.
     */
    public int getDlgHeight() {
        return (int)(getWindowHeight() * 0.68F);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment adds the returned view itself; initData
        // runs before initView, so an initView override sees whatever initData set up.
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.initData(view);
        this.initView(view);
        return view;
    }

    protected void initData(View rootView) {
    }

    protected void initView(View rootView) {
    }

    protected abstract int getLayoutId();

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(this.isCancelableOutside());
        }
    }

    public void onStart() {
        super.onStart();

        // Any exception here, including a missing dialog, is caught and printed, and the window
        // then keeps its default size.
        try {
            Window window = this.getDialog().getWindow();
            if (window != null) {
                // Transparent window background, so only the inflated layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (this.needAnimation()) {
                    window.setWindowAnimations(R.style.menu_animation);
                }

                WindowManager.LayoutParams params = window.getAttributes();
                int width = this.getDlgWidth();
                // Any size of 0 or less falls back to WRAP_CONTENT, so the content decides that
                // dimension.
                params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
                int height = this.getDlgHeight();
                params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
                params.dimAmount = this.getDimAmount();
                params.verticalMargin = this.getVerticalMargin();
                params.gravity = this.getGravity();
                // The attributes are edited as a copy and take effect on the window only when
                // written back here.
                window.setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void show(FragmentManager fragmentManager) {
        // The class's simple name serves as the fragment tag, e.g. a LegalDialog is added as
        // "LegalDialog".
        this.show(fragmentManager, this.getClass().getSimpleName());
    }

    public void show(FragmentManager manager, String tag) {
        try {
            Class<?> superClass = Class.forName("android.support.v4.app.DialogFragment");
            Object object = superClass.getConstructor().newInstance();
            Field fDismissed = superClass.getDeclaredField("mDismissed");
            fDismissed.setAccessible(true);
            fDismissed.set(object, false);
            Field fShownByMe = superClass.getDeclaredField("mShownByMe");
            fShownByMe.setAccessible(true);
            fShownByMe.set(object, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing while allowing state loss avoids the exception a plain commit throws once the
        // activity state is saved.
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        // Dismissal also tolerates saved state, so it works after the activity has saved its
        // state.
        this.dismissAllowingStateLoss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void onStop() {
        // The exit animation is attached to the root view before the superclass stops the
        // fragment.
        if (this.needAnimation()) {
            View view = this.getView();
            if (view != null) {
                view.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.menu_disappear));
            }
        }

        super.onStop();
    }

    public void onDismiss(DialogInterface dialog) {
        // The superclass handles its own dismissal first; the optional listener is told
        // afterwards.
        super.onDismiss(dialog);
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }

    }
}
