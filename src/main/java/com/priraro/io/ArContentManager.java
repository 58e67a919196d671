/*
 * Serves as the ContentManager entry point for one subdomain and channel. create stores the
 * application context in PriraRo before building the manager, whose constructor creates a
 * ContentUpdater for the same subdomain and channel. refresh and updateContent delegate to that
 * updater, and listener changes go through the PriraRo singleton.
 */
package com.priraro.io;

import android.content.Context;

import com.priraro.ContentManager;
import com.priraro.UpdateEventListener;
import com.priraro.PriraRo;

public class ArContentManager implements ContentManager {

	private String mSubDomain;
	private String mChannelId;
	private ContentUpdater mContentUpdater;
	private UpdateEventListener mListener;

	private ArContentManager(String subDomain, String channelId) {
		this.mSubDomain = subDomain;
		this.mChannelId = channelId;
		this.mContentUpdater = new ContentUpdater(subDomain, channelId);
	}

	public static ContentManager create(String subDomain, String channelId,
			Context context) {
		// The application context is stored instead of the caller's context, so the stored
		// reference is not bound to an activity's lifecycle.
		PriraRo.setContext(context.getApplicationContext());
		return new ArContentManager(subDomain, channelId);

	}

	@Override
	public void refresh() {
		this.mContentUpdater.refresh();
	}

	@Override
	public void updateContent() {
		this.mContentUpdater.updateContent(mSubDomain, mChannelId);
	}

	@Override
	public void setContentUpdateListener(UpdateEventListener listener) {
		// The previously set listener is unregistered before the new one is registered, so
		// repeated calls replace the listener instead of adding more.
		PriraRo.getInstance().unRegisterUpdateEventListener(mListener);
		PriraRo.getInstance().registerUpdateEventListener(listener);
		mListener = listener;
	}

}
