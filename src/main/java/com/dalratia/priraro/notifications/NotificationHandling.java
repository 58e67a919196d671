/*
 * Runs a worker thread that takes Notifications from a shared blocking queue and shows them in a
 * status view of the activity. A taken item is shown only when nothing is current or its priority
 * is at least the current one. The thread posts the text and icon to the UI thread, slides the
 * view in if it is hidden, and schedules a fade out on a fresh Timer. The fade-out task clears the
 * current notification, so a notice of any priority is accepted next. Interrupting the thread
 * makes take() throw, which ends the loop.
 */
package com.dalratia.priraro.notifications;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priraro.itown.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

public class NotificationHandling extends Thread {

	private boolean running;
	private BlockingQueue<Notification> mNotifications;
	private Activity mActivity;
	private View mVStatusView;
	private ImageView mIVStatusIcon;
	private TextView mTVStatusInfoMain;
	private TextView mTVStatusInfoDetail;
	private ProgressBar mPBDownloadProgress;
	/**
	 * Written by this thread and by the fade-out Timer thread. Null means nothing is showing.
	 */
	private volatile Notification mCurrentNotification;
	/**
	 * Holds only the latest fade out. It is cancelled and replaced for each accepted notification,
	 * so an older, shorter timeout cannot hide a newer message.
	 */
	private Timer mFadeOutTimer;

	public NotificationHandling(BlockingQueue<Notification> notifications, Activity activity, View layout) {
		mNotifications = notifications;
		mActivity = activity;
		running = true;
		// The container is looked up in the activity's view tree, while its child widgets come
		// from the passed layout. Both must already be inflated when the constructor runs.
		mVStatusView = activity.findViewById(R.id.notificationView);
		mIVStatusIcon = (ImageView)layout.findViewById(R.id.updateInfoIcon);
        mTVStatusInfoMain = (TextView)layout.findViewById(R.id.updateInfoMain);
        mTVStatusInfoDetail = (TextView)layout.findViewById(R.id.updateInfoDetailed);
        mPBDownloadProgress = (ProgressBar)layout.findViewById(R.id.updateInfoProgressBar);

	}
	
    @Override
    public void run() {
		try {
			while (running) { 
				// Blocks until an item arrives. An interrupt during the wait throws
				// InterruptedException and leaves the loop.
				Notification notification = mNotifications.take();
				// Example: while a priority 2 update notice is current, a priority 1 no-target
				// notice is dropped and a priority 3 connection notice replaces it.
				if (mCurrentNotification == null || mCurrentNotification.getmPriority() <= notification.getmPriority()){
					// Set before scheduling the fade out, so a timeout of 0 clears it afterwards.
					mCurrentNotification = notification;
					//put on ui
					updateNotificationMenu(notification);
					//put on screen and start fade out timer
					animateNotifications(notification.getmTimeout());
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// the activity is gone, so its pending fade out is dropped as well
			if (mFadeOutTimer != null) {
				mFadeOutTimer.cancel();
			}
		}
	}
    
	/**
	 * The image id takes precedence over the background id. With both at 0, the icon keeps
	 * whatever the previous notification set.
	 */
	private void updateNotificationMenu(final Notification notification){
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (notification.getmImageResource() != 0){
            		// The background is cleared so that an earlier animated background does not
            		// show behind the image.
            		mIVStatusIcon.setBackgroundResource(0);
            		mIVStatusIcon.setImageResource(notification.getmImageResource());
            	}
            	else if (notification.getmBackgroundResource() != 0){
                	mIVStatusIcon.setImageDrawable(null);
                    // A non-zero background value only selects this branch. The drawable loaded is
                    // always this animation list.
                    mIVStatusIcon.setBackgroundResource(R.drawable.update_progress_anim_list);
                	AnimationDrawable frameAnimation =
                            (AnimationDrawable)mIVStatusIcon.getBackground();
                	frameAnimation.start();
            	}

            	// getString needs valid string ids. An unknown id throws
            	// Resources.NotFoundException on the UI thread.
            	mTVStatusInfoMain.setText(mActivity.getString(notification.getmTextMainResource()));
            	mTVStatusInfoDetail.setText(mActivity.getString(notification.getmTextDetailResource()));
            }
        });
	}
	
	
	/**
	 * Example with timeout 0: there is no slide in, and the fade-out task runs at once, which
	 * clears mCurrentNotification. With 3000 on a hidden view, the view slides in and fades out 3
	 * s later.
	 */
	private void animateNotifications(int timeout){
		if (mVStatusView != null){
			if (mVStatusView.getVisibility() == View.GONE && timeout > 0){
				startFadeinAnimation();
			}
		}
			
		// Example: an update notice with 3000 ms is followed by a connection notice with
		// Integer.MAX_VALUE. The old timer is cancelled, so the connection notice stays up.
		if (mFadeOutTimer != null){
			mFadeOutTimer.cancel();
		}
		mFadeOutTimer = new Timer();
		mFadeOutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				startFadeOutAnimation();
			}
		}, timeout);
	}

	 private void startFadeinAnimation() {
	    	mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {   
	            	mVStatusView.setVisibility(View.VISIBLE);
	            	Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
	            	mVStatusView.startAnimation(fadeInAnimation);
	            }
	        });
	    }
	 
	 /**
	  * Runs on the Timer thread. The animation is posted only if the view is visible, but the
	  * current notification is cleared in every case.
	  */
	 private void startFadeOutAnimation() {
		 if (mVStatusView != null){
			 if (mVStatusView.getVisibility() == View.VISIBLE){
				 mActivity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 Animation fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
						 fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

							 @Override
							 public void onAnimationStart(
									 Animation animation) {
							 }

							 @Override
							 public void onAnimationRepeat(
									 Animation animation) {
							 }

							 @Override
							 public void onAnimationEnd(
									 Animation animation) {
								 // The view is hidden only when the slide-out ends. After an image
								 // notification cleared the background it is null, hence the check
								 // before stopping.
								 mVStatusView.setVisibility(View.GONE);
								 AnimationDrawable progressIndicator = 
										 (AnimationDrawable)mIVStatusIcon.getBackground();
								 if (progressIndicator != null)
									 progressIndicator.stop();

							 }
						 });
						 mVStatusView.startAnimation(fadeOutAnimation);
					 }
				 });
			 }
		 }
		 mCurrentNotification = null;
	 }

		/**
		 * Visibility is computed on the calling thread and then applied together with the value on
		 * the UI thread.
		 */
		public void updateProgress(final int progress) {
			final int upperPbVisibility = checkUpperPbVisibility(progress);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPBDownloadProgress.setVisibility(upperPbVisibility);
					mPBDownloadProgress.setProgress(progress);
				}
			});
		}


		// the progress bar is only shown while a download runs and the notification view is hidden
		private int checkUpperPbVisibility(int progress) {
			// Example: progress 50 with the status view GONE gives VISIBLE. A progress of 0 or
			// 100, or a status view that is showing, gives GONE.
			int topProgressBarVisibility = View.GONE;
			if (progress > 0 && progress < 100){
				if (mVStatusView.getVisibility() == View.GONE){
					topProgressBarVisibility = View.VISIBLE;
				} 
			}
			return topProgressBarVisibility;
		}
	 
	


}
