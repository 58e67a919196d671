/*
 * Robolectric tests of the AR screen's notification bar, its three-item menu and its timers, plus
 * a round trip through Preferences_. Most tests start ARctivity_ through TestSupport, wait for its
 * first content update, and then drive it with connectivity broadcasts, menu clicks, camera target
 * changes and drawn frames, polling the main notice text through notice(). One test drives
 * NotificationHandling directly on a plain activity, feeding it from its own queue. setUp calls
 * TestSupport.reset before each test so that the singletons, the tracker and the camera view don't
 * carry state from one test into the next.
 */
package com.dalratia.priraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dalratia.priraro.notifications.Notification;
import com.dalratia.priraro.notifications.NotificationHandling;
import com.priraro.PriraRo;
import com.priraro.TestSupport;
import com.priraro.UpdateEventListener;
import com.priraro.io.ArContentManager;
import com.priraro.io.ContentServer;
import com.priraro.io.ContentUpdater;
import com.priraro.itown.R;
import com.qualcomm.vuforia.CameraDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ArScreenTest {

	/**
	 * mNetwork captures the active network present when the test instance is built, so
	 * setNetwork(true) can restore that same NetworkInfo after it has been cleared.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final NetworkInfo mNetwork = ((ConnectivityManager) mContext.getSystemService(
			Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Returns the main line only while notificationView is VISIBLE and "" otherwise, so an empty
	 * result means no notice is shown.
	 */
	private static String notice(Activity activity) {
		View view = activity.findViewById(R.id.notificationView);
		return view.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.updateInfoMain)).getText()
				.toString() : "";
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null makes getActiveNetworkInfo report no network. The tests follow each change
		// with a CONNECTIVITY_ACTION broadcast so the screen reacts to it.
		shadowOf(manager).setActiveNetworkInfo(connected ? mNetwork : null);
	}

	/**
	 * Stored preferences give the app an existing channel at version 2 with its JSON. The server
	 * holds every request until the latch opens, so the in-progress notice and the disabled
	 * refresh button can be seen while the update is still running.
	 */
	@Test
	public void updateNoticeShowsWhileTheUpdateRunsThenItsResult() throws Exception {
		String json = ContentServer.channelJson(2, "");
		mContext.getSharedPreferences(ContentUpdater.PREFS_FILE, 0).edit().putBoolean("firstPriraRo", false)
				.putString("ChannelID", "4711").putInt("Version", 2).putInt("ProjectID", 7).putString("Json", json)
				.commit();
		CountDownLatch answer = new CountDownLatch(1);
		MockWebServer server = ContentServer.start(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				// Blocks the server's dispatcher thread, which keeps the update in progress until
				// countDown releases it.
				answer.await();
				return new MockResponse().setBody(json);
			}
		});
		try {
			ARctivity_ activity = TestSupport.startArScreen(false).get();
			TestSupport.await(() -> notice(activity).equals("Updating content"));
			// Index 2 is the refresh item; it stays disabled while an update runs.
			assertFalse(TestSupport.menuItem(activity, 2).isEnabled());

			answer.countDown();
			// the notice and the enabled refresh button reach the UI thread by separate posts
			TestSupport.await(() -> notice(activity).equals("Content up to date")
					&& TestSupport.menuItem(activity, 2).isEnabled());
		} finally {
			// Shutting down in finally releases the server even when an await times out.
			server.shutdown();
		}
	}

	/**
	 * Priority as seen through these steps: a notice with 2 as its third argument stays up when
	 * one with 1 arrives, and one with 3 replaces it. A notice whose last argument is 0 ends with
	 * the whole notification view gone.
	 */
	@Test
	public void noticesFollowTheirPriorityAndTimeoutAndTheProgressBarOnlyShowsAlone() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		activity.setContentView(R.layout.arctivity);
		BlockingQueue<Notification> queue = new LinkedBlockingQueue<Notification>();
		// Runs as its own thread, fed by queue; interrupt at the end stops it so it doesn't
		// outlive the test.
		NotificationHandling handling = new NotificationHandling(queue, activity, activity.findViewById(android.R.id.content));
		handling.start();
		View progress = activity.findViewById(R.id.updateInfoProgressBar);

		// With no notice showing, progress 50 shows the bar and 100 hides it again.
		handling.updateProgress(50);
		TestSupport.await(() -> progress.getVisibility() == View.VISIBLE);
		handling.updateProgress(100);
		TestSupport.await(() -> progress.getVisibility() == View.GONE);

		queue.put(new Notification(R.string.update_main_text, R.string.update_detailed_text, 2, R.drawable.ic_okcontent, 0, Integer.MAX_VALUE));
		TestSupport.await(() -> notice(activity).equals("Updating content"));
		queue.put(new Notification(R.string.no_content_found_main, R.string.no_content_found_detailed, 1, R.drawable.ic_nocontentfound, 0, Integer.MAX_VALUE));
		// After 300 ms the lower-priority notice still hasn't replaced the shown one.
		TestSupport.idle(300);
		assertEquals("Updating content", notice(activity));
		// While a notice is up, a progress report leaves the bar GONE; the bar only shows alone.
		handling.updateProgress(50);
		TestSupport.idle(100);
		assertEquals(View.GONE, progress.getVisibility());

		queue.put(new Notification(R.string.no_internt_connection_main, R.string.no_internt_connection_detailed, 3, R.drawable.ic_wifi, 0, Integer.MAX_VALUE));
		TestSupport.await(() -> notice(activity).equals("No internet connection"));
		// The priority-3 notice with 0 as its last argument replaces the one that had no practical
		// timeout, then goes away along with the whole view.
		queue.put(new Notification(R.string.update_main_finshed, R.string.update_detailed_finshed, 3, R.drawable.ic_okcontent, 0, 0));
		TestSupport.await(() -> activity.findViewById(R.id.notificationView).getVisibility() == View.GONE);
		handling.interrupt();
	}

	@Test
	public void progressBarIsGoneOnceAnUnzipEnds() throws Exception {
		// The test first waits for the first update to end with no notice up, then starts another
		// content update directly; 100 ms later the progress bar must be GONE.
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		TestSupport.await(() -> notice(activity).equals(""));

		ArContentManager.create(null, null, activity).updateContent();
		TestSupport.idle(100);
		assertEquals(View.GONE, activity.findViewById(R.id.updateInfoProgressBar).getVisibility());
	}

	/**
	 * Starting with mTryMode false and no server answering makes the first update end as "Update
	 * failed" with refresh enabled. The listener is registered only after that, so it collects
	 * just the errors from the refresh. CopyOnWriteArrayList is used because the listener and the
	 * polling run on different threads.
	 */
	@Test
	public void refreshRightAfterAFallbackToTheBundledContentEndsAsAFailedDownload() throws Exception {
		List<UpdateEventListener.ArStat> errors = new CopyOnWriteArrayList<UpdateEventListener.ArStat>();
		ARctivity_ activity = TestSupport.startArScreen(false).get();
		TestSupport.await(() -> notice(activity).equals("Update failed") && TestSupport.menuItem(activity, 2).isEnabled());
		PriraRo.getInstance().registerUpdateEventListener(new UpdateEventListener() {
			public void onStateUpdate(ArStat state) {
			}

			public void onErrorOccurred(ArStat error) {
				errors.add(error);
			}

			public void onProgressUpdate(int progress) {
			}

			public void onUpdateFinished() {
			}
		});

		TestSupport.menuItem(activity, 2).performClick();
		TestSupport.await(() -> errors.contains(UpdateEventListener.ArStat.DOWNLOAD_FAILED));
		TestSupport.await(() -> notice(activity).equals("Update failed") && TestSupport.menuItem(activity, 2).isEnabled());
	}

	/**
	 * The target is seen once and then lost. After 25 s there is still no notice, but "No content
	 * found" must appear within the next 10 s. Finding the target again clears it. idle and await
	 * count wall-clock time, so this test really waits that long.
	 */
	@Test
	public void trackingLostFor30SecondsShowsNoContentUntilTrackingIsFound() throws Exception {
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		TestSupport.drawFrame(activity);
		CameraDevice.clearView();
		TestSupport.drawFrame(activity);

		TestSupport.idle(25000);
		assertEquals("", notice(activity));
		TestSupport.await(10000, () -> notice(activity).equals("No content found"));

		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		TestSupport.drawFrame(activity);
		TestSupport.await(() -> notice(activity).equals(""));
	}

	/**
	 * Losing the target and the network first gives the screen timed work in progress when it is
	 * destroyed. java.util.Timer.schedule throws IllegalStateException once a timer has been
	 * cancelled, so each assertion proves that destroy cancelled that timer.
	 */
	@Test
	public void destroyingTheArScreenCancelsItsPendingTimers() throws Exception {
		ActivityController<ARctivity_> controller = TestSupport.startArScreen(true);
		ARctivity_ activity = TestSupport.awaitFirstUpdate(controller);
		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		TestSupport.drawFrame(activity);
		CameraDevice.clearView();
		TestSupport.drawFrame(activity);
		setNetwork(false);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> notice(activity).equals("No internet connection"));
		NotificationHandling handling = ReflectionHelpers.getField(activity, "mNotificationHandle");

		controller.pause().stop().destroy();
		// Waits at most 5 s for the notification thread to end after destroy.
		handling.join(5000);

		for (Timer timer : new Timer[] { ReflectionHelpers.getField(activity, "mInfoTimer"),
				ReflectionHelpers.getField(handling, "mFadeOutTimer") }) {
			assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0));
		}
	}

	/**
	 * While offline, a refresh click changes nothing: the button stays enabled and the connection
	 * notice stays. Once the network is back and the notice clears, the same click starts an
	 * update.
	 */
	@Test
	public void lostNetworkShowsItsNoticeAndBlocksRefreshUntilScanningResumes() throws Exception {
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		View refresh = TestSupport.menuItem(activity, 2);

		setNetwork(false);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> notice(activity).equals("No internet connection"));
		refresh.performClick();
		TestSupport.idle(500);
		assertTrue(refresh.isEnabled());
		assertEquals("No internet connection", notice(activity));

		setNetwork(true);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> notice(activity).equals(""));
		refresh.performClick();
		TestSupport.await(() -> notice(activity).equals("Updating content"));
	}

	@Test
	public void menuOpensInfoTogglesTheFlashAndRefreshes() throws Exception {
		// Declared before startArScreen, so the screen sees a device with a flash from the start.
		shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		// Registered after the first update, so only the refresh's onUpdateFinished is counted;
		// exactly one is expected.
		AtomicInteger updates = new AtomicInteger();
		PriraRo.getInstance().registerUpdateEventListener(new UpdateEventListener() {
			public void onStateUpdate(ArStat state) {
			}

			public void onErrorOccurred(ArStat error) {
			}

			public void onProgressUpdate(int progress) {
			}

			public void onUpdateFinished() {
				updates.incrementAndGet();
			}
		});

		// Item 0 opens InfoActivity, and its close button finishes it.
		TestSupport.menuItem(activity, 0).performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		infoActivity.findViewById(R.id.close_info).performClick();
		assertTrue(infoActivity.isFinishing());

		// Item 1 toggles the torch: the first click turns it on and the second turns it off.
		TestSupport.menuItem(activity, 1).performClick();
		assertTrue(CameraDevice.getInstance().getFlashTorchMode());
		TestSupport.menuItem(activity, 1).performClick();
		assertFalse(CameraDevice.getInstance().getFlashTorchMode());

		TestSupport.menuItem(activity, 2).performClick();
		TestSupport.await(() -> updates.get() == 1);
	}

	/**
	 * A second Preferences_ instance reads back what the first one applied, so the values must
	 * reach the shared preferences rather than stay on the first object.
	 */
	@Test
	public void preferencesStoreAndReadTheirFields() {
		new Preferences_(mContext).edit().userName().put("user").password().put("secret").channelId().put("4711")
				.updateStatus().put(3).progress().put(42).apply();

		Preferences_ preferences = new Preferences_(mContext);
		assertEquals("user", preferences.userName().get());
		assertEquals("secret", preferences.password().get());
		assertEquals("4711", preferences.channelId().get());
		assertEquals(3, preferences.updateStatus().get());
		assertEquals(42, preferences.progress().get());
	}
}
