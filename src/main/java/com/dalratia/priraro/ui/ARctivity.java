/*
 * Runs the AR screen and turns content-update and tracking callbacks into Notifications placed on
 * a queue that a NotificationHandling thread displays. init builds the queue, the handler thread
 * and the arc menu, then the content manager. It then starts an update and queues the "updating"
 * notice. The mUpdating and mInternetConnection flags gate refresh and choose what scanning shows.
 * A Timer queues a no-target notice 30 s after tracking is lost, and it is cancelled when tracking
 * starts or the activity is destroyed. The @Background, @UiThread and @Extra annotations are
 * handled by the AndroidAnnotations subclass ARctivity_.
 */
package com.dalratia.priraro.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.telralor.ArcMenu;
import com.dalratia.priraro.notifications.Notification;
import com.dalratia.priraro.notifications.NotificationHandling;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.priraro.ArActivityControl;
import com.priraro.ContentManager;
import com.priraro.UpdateEventListener;
import com.priraro.io.ArContentManager;
import com.priraro.itown.R;
import com.priraro.view.VisionARctivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * The Activity holds all schema and Ar functionality.
 *
 */
@EActivity
public class ARctivity extends VisionARctivity {
	
	private static final String LOGTAG = "ARctivity"; 
	private static final int NO_TARGET_DELAY_TIME = 30000;// 30 S
	private static final int KEEP_INFO_ON_SCREEN_TIME = 3000;// 3 S
	
	private ContentManager mContentManager;
	private NotificationHandling mNotificationHandle;
	private BlockingQueue<Notification> mNotifications;
	private UpdateEventListener mListener;
	/**
	 * Set by refresh and contentUpdateNotification, and cleared only in updatingEnded.
	 */
	private boolean mUpdating;
	/**
	 * Becomes false after a connection error and true again on the next OK_SCANNING state.
	 */
	private boolean mInternetConnection;
	private Timer mInfoTimer;
    private ArcMenu arcMenu;
    private boolean mIsFlashOn;
    private ImageButton mBRefresh;

	/**
	 * Filled from the launching intent through ARctivity_.intent(...).mTryMode. When true, the
	 * content manager is created with a null sub domain and channel.
	 */
	@Extra
	boolean mTryMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListener = this;
		mUpdating = false;
		mInternetConnection = true;
	}
	
	/**
	 * Runs off the UI thread so that the update call does not block the screen.
	 */
	@Background
	protected void updateContent() {
		mContentManager.updateContent();
	}

	/* (non-Javadoc)
	 * @see com.priraro.view.VisionARctivity#getLayout()
	 */
	@Override
	public int getLayout() {
		return R.layout.arctivity;
	}
	
	/* (non-Javadoc)
	 * @see com.priraro.view.VisionARctivity#init()
	 */
	@Override
	protected void init() {
		super.init();
		// The queue and handler must exist before any put below. buildOptionsMenu must also run
		// before contentUpdateNotification, which disables mBRefresh.
		mNotifications = new LinkedBlockingQueue<Notification>();
		mNotificationHandle = new NotificationHandling(mNotifications, this, mLayout);
		mNotificationHandle.start();
		 buildOptionsMenu();
		if (mTryMode) {
			mContentManager = ArContentManager.create(null, null, this);
		} else {
			mContentManager = ArContentManager.create(getString(R.string.sub_domain), getString(R.string.channel_id), this);
		}

		// updateContent returns at once on a background thread, while the notice is posted to the
		// UI thread.
		updateContent();
		contentUpdateNotification();
	}
	

	private void buildOptionsMenu() {
		// Adds an info button, a flash button that is disabled on devices without flash hardware,
		// and a refresh button. The refresh button is kept in mBRefresh so that updates can
		// disable it.
		arcMenu = (ArcMenu)mLayout.findViewById(R.id.arc_menu_3_items);
        arcMenu.setVisibility(View.VISIBLE);
        
        arcMenu.addItem(createImageButton(R.drawable.ic_info), new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				showInfoScreen();
			}});
        
        ImageButton flashB = createImageButton(R.drawable.ic_flash); 
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashB.setEnabled(false);
        }
        arcMenu.addItem(flashB, new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				setFlashMode();
			}});
        
        mBRefresh = createImageButton(R.drawable.ic_refresh);
        arcMenu.addItem(mBRefresh, new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				refresh();
			}});
		
	}

	private ImageButton createImageButton(int resourceId) {
		ImageButton imageButton = new ImageButton(this);
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setImageResource(resourceId);
		return imageButton;
		
	}

	@Override
	public void onArActivityState(ArActivityControl.ArActivityState status) {
		// Scanning clears or replaces notices, tracking start and loss manage the no-target
		// notice, and a connection error raises the connection notice.
		switch (status) {
		case OK_SCANNING:
			scanningActivated();
			break;
		case TRACKING_STARTED:
			onTrackingStart();
			break;
		case TRACKING_LOST:
			onTrackingLost();
			break;
		case ERROR_NO_INTERNET_CONNECTION:
			errorNoInternetConnection();
		default:
			break;
		}
	}
	
	@Background
	protected synchronized void refresh() {
		// Skips a refresh while an update runs or after a connection error, until scanning resets
		// the flag. The flag is set here as well, so a second tap's run sees it at once.
		if (!mUpdating && mInternetConnection){
			mUpdating = true;
			// Also re-sets mUpdating on the UI thread and disables the refresh button there.
			contentUpdateNotification();
			mContentManager.refresh();
		}
	}
	
	private void showInfoScreen() {
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
	}
	
	public void setFlashMode() {
		// mIsFlashOn starts false, so the first tap turns the flash on.
		if (!mIsFlashOn) {
			toggleFlash(true);
			mIsFlashOn = true;
		} else {
			toggleFlash(false);
			mIsFlashOn = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the handler thread's blocking take().
		mNotificationHandle.interrupt();
		// a pending no-content notice would post to the destroyed activity
		if (mInfoTimer != null) {
			mInfoTimer.cancel();
		}
	}
	
	private void errorNoInternetConnection() {
		// Priority 3 is the highest rank, so with Integer.MAX_VALUE this notice stays until
		// another connection notice replaces it, such as the 0-timeout one from scanningActivated.
		putInternetConnectionLostNotification(Integer.MAX_VALUE);
		mInternetConnection = false;
	}

	private void scanningActivated() {
		if (!mUpdating){
			// Priority 3 always displaces the current notice, and timeout 0 fades it out at once,
			// which clears the connection banner. During an update, the priority 2 update notice
			// is re-queued instead, and the handler drops it while a connection notice is still
			// current.
			putInternetConnectionLostNotification(0);
		}
		else {
			putContentUpdateNotification();
		}
		mInternetConnection = true;
	}
	
	private void onTrackingLost() {
		// Each call creates a new Timer in mInfoTimer.
		noContentNotificationDelay(NO_TARGET_DELAY_TIME);
	}
	
	private void onTrackingStart(){
		if (mInfoTimer != null){
			mInfoTimer.cancel();
			mInfoTimer.purge();
		}
		// A 0-timeout notice hides a showing no-target notice. Because it has priority 1, the
		// handler drops it when a higher-priority notice is current.
		putNoContentFoundNotification(0);
	}
	
	@Override
	public void onStateUpdate(UpdateEventListener.ArStat status) {
		super.onStateUpdate(status);
		// UNZIP_SUCCEEDED and UP_TO_DATE give the finished notice, and OLD_CONTENT_LOADED gives
		// the failed notice. mUpdating is reset elsewhere, in onUpdateFinished or onErrorOccurred.
		switch (status) {
		case DOWNLOAD_STARTED:
			Log.i(LOGTAG, "content update download started");
			break;
		case UNZIP_SUCCEEDED:
			Log.i(LOGTAG, "content update download succeeded");
			putContentUpdateFinishedNotification();
			break;
		case UP_TO_DATE:
			Log.e(LOGTAG, "content update we are upd to date");
			putContentUpdateFinishedNotification();
			break;
		case OLD_CONTENT_LOADED:
			Log.i(LOGTAG, "error old content is loaded");
			putContentUpdateFailedNotification();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onErrorOccurred(UpdateEventListener.ArStat status) {
		super.onErrorOccurred(status);
		switch (status) {
		case DOWNLOAD_FAILED:
			Log.i(LOGTAG, "content update download failed");
			break;
		case UNZIP_FAILED:
			Log.i(LOGTAG, "content update unziping failed");
			break;
		case DOWNLOAD_CANCELLED:
			Log.i(LOGTAG, "error updateing download is cancelled");
			break;
		default:
			break;
		}
		// Every error status, whether logged above or not, ends with the failed notice and with
		// refresh enabled again.
		putContentUpdateFailedNotification();
		updatingEnded();
	}
	
	
	private void putContentUpdateFailedNotification() {
		// The LinkedBlockingQueue is created without a capacity, so put does not wait for space.
		try {mNotifications.put(new Notification(R.string.update_main_oldcontent, R.string.update_detailed_oldcontent, 
				Notification.CONTENT_UPDATE_PRIORITY, R.drawable.ic_nocontent, 0, KEEP_INFO_ON_SCREEN_TIME));} 
		catch (InterruptedException e) {e.printStackTrace();}

	}

	private void putContentUpdateFinishedNotification() {
		try {mNotifications.put(new Notification(R.string.update_main_finshed, R.string.update_detailed_finshed, 
				Notification.CONTENT_UPDATE_PRIORITY, R.drawable.ic_okcontent,0, KEEP_INFO_ON_SCREEN_TIME));} 
		catch (InterruptedException e) {e.printStackTrace();}
	}

	private void putNoContentFoundNotification(int timeout) {
		try {mNotifications.put(new Notification(R.string.no_content_found_main, R.string.no_content_found_detailed, 
				Notification.NO_TARGET_FOUND_PRIORITY, R.drawable.ic_nocontentfound, 0, timeout));} 
		catch (InterruptedException e) {e.printStackTrace();}
	}

	
	private void putInternetConnectionLostNotification(int timeout) {
		try {mNotifications.put(new Notification(R.string.no_internt_connection_main, 
				R.string.no_internt_connection_detailed, 
				Notification.NO_INTERNET_CONNECTION_PRIORITY, R.drawable.ic_wifi, 0, timeout));} 
		catch (InterruptedException e) {e.printStackTrace();}

	}
	
	@UiThread
	protected void contentUpdateNotification() {
		// Runs on the UI thread because it touches the refresh button; mUpdating blocks further
		// refreshes until updatingEnded.
		mBRefresh.setEnabled(false);
        mUpdating = true;
		putContentUpdateNotification();
	}

	private void putContentUpdateNotification() {
		// The image id is 0 and the background id is non-zero, so the handler shows the animated
		// progress icon.
		try {mNotifications.put(new Notification(R.string.update_main_text, R.string.update_detailed_text, 
				Notification.CONTENT_UPDATE_PRIORITY, 0, R.drawable.update_progress_anim_list, KEEP_INFO_ON_SCREEN_TIME));} 
		catch (InterruptedException e) {e.printStackTrace();}
	}


	private void noContentNotificationDelay(int delay) {
		mInfoTimer = new Timer();
		// The task runs on the Timer thread. After the delay it queues a no-target notice that
		// stays until replaced.
		mInfoTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				putNoContentFoundNotification(Integer.MAX_VALUE);
			}
		}, delay);
	}
	
	@Override
	public void onProgressUpdate(int progress) {
		super.onProgressUpdate(progress);
		// Forwards the percentage to the handler's separate top progress bar.
		mNotificationHandle.updateProgress(progress);
	}
	
	@Override
	public void onUpdateFinished() {
		Log.e(LOGTAG, "updateFinished");
		super.onUpdateFinished();
		// Re-enables refresh once the base class has handled the finish.
		updatingEnded();
	}

	@UiThread
	protected void updatingEnded() {
		// This touches a view, so it runs on the UI thread.
		mBRefresh.setEnabled(true);
        mUpdating = false;
	}

}
