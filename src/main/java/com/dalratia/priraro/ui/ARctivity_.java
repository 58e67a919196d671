/*
 * Subclass of ARctivity that copies the "mTryMode" extra from the launching intent into the
 * mTryMode field, then moves four superclass methods onto other threads. contentUpdateNotification
 * and updatingEnded are posted to the main looper. updateContent and refresh run through
 * BackgroundExecutor. Each rerouted call catches and logs a RuntimeException instead of letting it
 * escape the runnable. IntentBuilder_ builds the intent that starts this class with that extra.
 */
package com.dalratia.priraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class ARctivity_
    extends ARctivity
{

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are injected before super.onCreate, so the field already holds the intent's
        // value when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // With no extras, or no "mTryMode" key, mTryMode keeps its default value.
        if (extras_!= null) {
            if (extras_.containsKey("mTryMode")) {
                try {
                    mTryMode = ((Boolean) extras_.get("mTryMode"));
                } catch (ClassCastException e) {
                    // A value of another type under the key is only logged, and the field keeps
                    // its default.
                    Log.e("ARctivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    public static ARctivity_.IntentBuilder_ intent(Context context) {
        return new ARctivity_.IntentBuilder_(context);
    }

    @Override
    public void contentUpdateNotification() {
        // Even when called on the UI thread, the call returns at once and the superclass method
        // runs later, after messages already queued.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ARctivity_.super.contentUpdateNotification();
                } catch (RuntimeException e) {
                    Log.e("ARctivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updatingEnded() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ARctivity_.super.updatingEnded();
                } catch (RuntimeException e) {
                    Log.e("ARctivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateContent() {
        // The caller returns immediately, and the superclass work runs on a BackgroundExecutor
        // thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ARctivity_.super.updateContent();
                } catch (RuntimeException e) {
                    Log.e("ARctivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refresh() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ARctivity_.super.refresh();
                } catch (RuntimeException e) {
                    Log.e("ARctivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Chain mTryMode(...) and then call start(); the intent always targets ARctivity_.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, ARctivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Returns the same builder so calls can be chained; calling it twice keeps the last value.
         */
        public ARctivity_.IntentBuilder_ mTryMode(boolean mTryMode) {
            intent_.putExtra("mTryMode", mTryMode);
            return this;
        }

    }

}
