/*
 * Lazily created singleton subclass of HeaderInterceptor that keeps the application context of the
 * first caller. Its view and rebind hooks do nothing beyond the shown casts.
 */
package com.priraro.io;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class HeaderInterceptor_ extends HeaderInterceptor {

	private Context	context_;
	private static HeaderInterceptor_ instance_;

	private HeaderInterceptor_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if (!(context_ instanceof Activity)) {
		}
	}

	public View findViewById(int id) {
		Activity activity_ = (Activity)context_;
		return activity_.findViewById(id);
	}

	private void init_() {
		if (context_ instanceof Activity) {
			Activity activity_ = ((Activity)context_);
		}
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static HeaderInterceptor_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new HeaderInterceptor_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

}
