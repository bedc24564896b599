/*
 * Runs the app's launcher activity under Robolectric with native graphics and reports what
 * appears. The launcher intent is resolved through the package manager, the activity is built to
 * resumed, and the main looper is idled so posted work runs. It then prints the title text and the
 * web view's last loaded URL, and draws the window and any showing dialog to PNG files. find walks
 * the view tree depth-first, and save renders a view into a bitmap.
 */
package com.renrenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.hjq.bar.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the tests): starts the launcher activity of the
 * manifest as Android does, runs it to resumed, prints what the screen shows and saves PNGs of the
 * window and of an open dialog under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Limited to this package, so only the app's own launcher activity can match; get(0) fails
        // the run if none is declared.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The explicit component makes the intent the activity receives match the resolved
        // launcher entry.
        launcher.setClassName(app, info.activityInfo.name);
        // asSubclass fails if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs tasks posted during startup, so the views and any added fragments are in place
        // before they are read.
        ShadowLooper.idleMainLooper();

        System.out.println("Activity: " + activity.getClass().getName());
        TitleBar titleBar = activity.findViewById(R.id.titleBar);
        System.out.println("Title bar: \"" + titleBar.getTitleView().getText() + "\"");
        // Takes the first WebView in a depth-first search of the window; the printed URL is what
        // the shadow recorded from loadUrl.
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        System.out.println("Web view: " + webView.getClass().getName() + " given " + shadowOf(webView).getLastLoadedUrl());
        save(activity.getWindow().getDecorView(), "target/start-window.png");
        // Only showing dialogs of DialogFragments are saved; each one writes the same file, so
        // with several the last one wins.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                TextView title = dialog.findViewById(R.id.tvTitle);
                System.out.println("Dialog: " + f.getClass().getSimpleName() + " \"" + (title != null ? title.getText() : "") + "\"");
                save(dialog.getWindow().getDecorView(), "target/start-dialog.png");
            }
        }
    }

    /**
     * Searches depth-first with children in index order; returns the view itself if it matches,
     * and null when nothing in the tree does.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void save(View view, String path) throws Exception {
        // Width and height are at least 1, because createBitmap rejects zero; a view with no size
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
