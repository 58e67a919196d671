/*
 * Process-wide hub that holds the application context and the current channel and sends update
 * events to registered listeners. Listeners are added and removed under the instance lock. Each of
 * the four dispatch methods drops null entries and copies the list under that lock, then calls
 * every listener outside it. The library counts as ready for AR once a channel has been set.
 */
package com.priraro;

import android.content.Context;

import com.priraro.channel.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriraRo {

	private static PriraRo mInstance = null;
	private static Context mApplicationContext;
	private List<UpdateEventListener> mEventListeners = new ArrayList<UpdateEventListener>();
	private Channel mChannel;
	
	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static PriraRo getInstance() {
		if (mInstance == null) {
			mInstance = new PriraRo();
		}
		return mInstance;
	}

	private PriraRo() {
	}

	public static Context getContext() {
		return mApplicationContext;
	}

	public static void setContext(Context context) {
		mApplicationContext = context;
	}

	public void registerUpdateEventListener(UpdateEventListener listener) {
		synchronized (this) {
			// Skips null and already-registered listeners, so a listener registered twice still
			// gets each event once.
			if(listener != null && !mEventListeners.contains(listener))
			mEventListeners.add(listener);
		}
	}

	public void unRegisterUpdateEventListener(UpdateEventListener listener) {
		synchronized (this) {
			mEventListeners.remove(listener);
		}
	}

	public void statusUpdate(UpdateEventListener.ArStat status) {
		List<UpdateEventListener> temporaryListenerList;
		synchronized (this) {
			// Copying under the lock lets a callback register or unregister listeners without a
			// ConcurrentModificationException, and no callback runs while the lock is held.
			mEventListeners.removeAll(Collections.singleton(null));
			temporaryListenerList = new ArrayList<UpdateEventListener>(mEventListeners);
		}
		for (UpdateEventListener l : temporaryListenerList)
			l.onStateUpdate(status);
	}

	public void errorOccurred(UpdateEventListener.ArStat status) {
		List<UpdateEventListener> temporaryListenerList;
		synchronized (this) {
			mEventListeners.removeAll(Collections.singleton(null));
			temporaryListenerList = new ArrayList<UpdateEventListener>(mEventListeners);
		}
		for (UpdateEventListener l : temporaryListenerList)
			l.onErrorOccurred(status);
	}

	public void progressUpdate(int progress) {
		List<UpdateEventListener> temporaryListenerList;
		synchronized (this) {
			mEventListeners.removeAll(Collections.singleton(null));
			temporaryListenerList = new ArrayList<UpdateEventListener>(mEventListeners);
		}
		for (UpdateEventListener l : temporaryListenerList)
			l.onProgressUpdate(progress);
	}

	public void onUpdateFinished() {
		List<UpdateEventListener> temporaryListenerList;
		synchronized (this) {
			mEventListeners.removeAll(Collections.singleton(null));
			temporaryListenerList = new ArrayList<UpdateEventListener>(mEventListeners);
		}
		for (UpdateEventListener l : temporaryListenerList)
			l.onUpdateFinished();
	}

	public void setChannel(Channel channel){
		this.mChannel = channel;
	}
	
	public Channel getChannel(){
		return mChannel;
	}
	
	/**
	 * True as soon as setChannel has received a non-null channel; the channel's isValid status is
	 * not consulted.
	 */
	public boolean isLibraryReadyforAR() {
		if (mChannel != null){
			return true;
		} else {
			return false;
		}
	}
	
}
