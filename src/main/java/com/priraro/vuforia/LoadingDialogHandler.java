/*
 * Handler on the main looper that shows or hides mLoadingDialogContainer according to msg.what.
 * Messages sent from any thread therefore change the view on the UI thread.
 */
package com.priraro.vuforia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows (message 1) and hides (message 0) the loading indicator on the UI thread.
 */
public class LoadingDialogHandler extends Handler {

	public static final int HIDE_LOADING_DIALOG = 0;
	public static final int SHOW_LOADING_DIALOG = 1;

	public View mLoadingDialogContainer;

	public LoadingDialogHandler(Activity activity) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive before the container is assigned are dropped, and other what values
		// are ignored.
		if (mLoadingDialogContainer == null) {
			return;
		}
		if (msg.what == SHOW_LOADING_DIALOG) {
			mLoadingDialogContainer.setVisibility(View.VISIBLE);
		} else if (msg.what == HIDE_LOADING_DIALOG) {
			mLoadingDialogContainer.setVisibility(View.GONE);
		}
	}
}
