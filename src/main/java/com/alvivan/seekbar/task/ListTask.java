/*
 * Base for list-loading AsyncTasks: subclasses implement load and cancel, and report through the
 * public listener.
 */
package com.alvivan.seekbar.task;

import android.os.AsyncTask;

import java.util.List;

public abstract class ListTask<T> extends AsyncTask {
    public ResultListener listener = null;

    public static interface ResultListener<E> {
        public void onResultList(List<E> result);
        public void onResult(Object obj);
    }
    
    public abstract void cancel();

    protected List<T> load(String... params) {
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires execute to receive its arguments as a String array.
        return load((String[]) params);
    }
}
