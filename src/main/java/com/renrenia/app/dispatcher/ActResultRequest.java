/*
 * Routes startActivityForResult through a headless fragment on the given activity, so a caller
 * gets the result in a Callback instead of overriding onActivityResult. The constructor finds or
 * adds that fragment, and startForResult hands each intent and callback to it.
 */
package com.renrenia.app.dispatcher;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 用于startActivityForResult与onActivityResult交互
 */
public class ActResultRequest {

    private final ActResultDispatcherFragment fragment;

    public ActResultRequest(FragmentActivity activity) {
        fragment = getEventDispatchFragment(activity);
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    /** 此处会对使用用户保证FragmentManager容错性 */
    private ActResultDispatcherFragment getEventDispatchFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ActResultDispatcherFragment fragment = findEventDispatchFragment(fm);
        // Every request on the same activity reuses the fragment found by TAG; only the first one
        // adds it.
        if (null == fragment) {
            fragment = new ActResultDispatcherFragment();
            fm.beginTransaction().add(fragment, ActResultDispatcherFragment.TAG).commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before startForResult can be
            // called on it.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    private ActResultDispatcherFragment findEventDispatchFragment(FragmentManager fm) {
        return (ActResultDispatcherFragment) fm.findFragmentByTag(ActResultDispatcherFragment.TAG);
    }

    public void startForResult(Intent intent, Callback callback){
        fragment.startForResult(intent,callback);
    }
}
