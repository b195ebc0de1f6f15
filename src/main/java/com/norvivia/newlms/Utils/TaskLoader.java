/*
 * Runs a task supplied by a listener on an AsyncTask, after an optional delay. start() posts
 * onPreExecute to the UI thread and then runs a CountdownTimer with that delay and a 1000 step,
 * whose onComplete calls execute(). doInBackground calls runTask off the main thread, and its
 * result reaches onComplete on the UI thread. Because an AsyncTask can be executed only once, each
 * TaskLoader supports a single start().
 */
package com.norvivia.newlms.Utils;

import android.os.AsyncTask;

import com.norvivia.newlms.ManagedActivity;

public class TaskLoader extends AsyncTask {

    /**
     * Passed unchanged to CountdownTimer as its duration; the two-argument constructor uses 0.
     */
    int delay = 0;
    ManagedActivity homeActivity;
    OnTaskActionCompleteListener onTaskActionCompleteListener;

    public TaskLoader(ManagedActivity homeActivity, OnTaskActionCompleteListener onTaskActionCompleteListener) {
        this(0, homeActivity, onTaskActionCompleteListener);
    }

    public TaskLoader(int delay, ManagedActivity homeActivity, OnTaskActionCompleteListener onTaskActionCompleteListener) {
        this.delay = delay;
        this.onTaskActionCompleteListener = onTaskActionCompleteListener;
        this.homeActivity = homeActivity;

    }

    public TaskLoader start() {

        homeActivity.runOnUiThread(() -> onTaskActionCompleteListener.onPreExecute());
        CountdownTimer timer = new CountdownTimer(this.delay, 1000, new TimerTickListener() {
            @Override
            public void onComplete() {
                TaskLoader.this.execute();

            }

            @Override
            public void onTick() {

            }

            @Override
            public void onStart() {

            }
        });

        timer.run();


        return this;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Object objectObtained = null;

        // Runs on the AsyncTask worker thread, so runTask must not touch views.
        objectObtained = onTaskActionCompleteListener.runTask();

        return objectObtained;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Object o) {
        homeActivity.runOnUiThread(() -> onTaskActionCompleteListener.onComplete(o));

    }

    public void publishTaskProgress(int progress) {


        publishProgress(progress);


    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        super.onProgressUpdate(progress);

        // The cast holds because publishTaskProgress is the only caller of publishProgress here,
        // and it always passes one int.
        Integer integer = (Integer) progress[0];
        onTaskActionCompleteListener.onProgress(integer);


    }


    public interface OnTaskActionCompleteListener {
        void onPreExecute();

        Object runTask();

        void onComplete(Object o);

        void onProgress(int progress);
    }

}
