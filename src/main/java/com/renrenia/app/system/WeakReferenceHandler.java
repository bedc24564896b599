/*
 * Handler that passes each message to an IHandler that can be swapped in, but only while the
 * activity it was built with is still reachable. Messages are dropped once that activity is
 * collected, and also before a handler has been set.
 */
package com.renrenia.app.system;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * ui 线程 handler，只持有 Activity 的弱引用，避免内存泄漏
 */
public class WeakReferenceHandler<T extends Activity> extends Handler {

    //只持有 Activity 的弱引用，解除外部依赖
    private final WeakReference<T> weakReference;

    private IHandler handler;

    public void setHandler(IHandler handler) {
        this.handler = handler;
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    public WeakReferenceHandler(T activity) {
        weakReference = new WeakReference<>(activity);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Activity activity = weakReference.get();
        if (handler != null && activity != null) {
            handler.handleMessage(msg);
        }
    }


    public interface IHandler {
        void handleMessage(Message msg);
    }

}
