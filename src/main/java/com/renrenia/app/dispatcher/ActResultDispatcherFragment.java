/*
 * Starts activities for results on behalf of callers and routes each result back to the callback
 * registered for it. startForResult gives every launch a new request code and records the callback
 * under it. onActivityResult looks the code up, removes it and invokes the callback once. The map
 * and the counter live only in this fragment instance.
 */
package com.renrenia.app.dispatcher;

import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that ActResultRequest adds under TAG: it starts each activity for a result and
 * hands that result to the request's own callback.
 */
public class ActResultDispatcherFragment extends Fragment {
    public static final String TAG = "ActResultDispatcherFragment";

    /**
     * Maps a request code to its waiting callback; an entry lives from launch until its result
     * arrives.
     */
    private final SparseArray<ActResultRequest.Callback> callbacks = new SparseArray<>();
    private int nextRequestCode = 1;

    public void startForResult(Intent intent, ActResultRequest.Callback callback) {
        // Codes start at 1 and grow by one per launch, so two pending requests never share a code:
        // the first launch uses 1, the next uses 2.
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActResultRequest.Callback callback = callbacks.get(requestCode);
        // Removed before invoking, so a callback runs at most once; a code with no entry is
        // ignored.
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
