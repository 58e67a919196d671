/*
 * Robolectric tests of the AR screen running against the Vuforia stubs. CameraDevice.showTarget
 * and clearView set what the camera sees. tracking() draws one GL frame and reads the activity's
 * private mWasTracking. handChannel imitates the content updater by setting a parsed channel and
 * calling onUpdateFinished, then waits until mPrepareTracking is false so that later frames use
 * the new channel's tracker.
 */
package com.priraro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalratia.priraro.ui.ARctivity_;
import com.priraro.PriraRo;
import com.priraro.TestSupport;
import com.priraro.channel.Channel;
import com.priraro.io.ContentParser;
import com.priraro.itown.R;
import com.qualcomm.vuforia.CameraDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArSessionTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static boolean tracking(VisionARctivity activity) {
		TestSupport.drawFrame(activity);
		// The private flag is read only after the frame is drawn, so it reflects that frame.
		return ReflectionHelpers.getField(activity, "mWasTracking");
	}

	/** Hands a channel to the AR screen as the content updater does, and waits for the tracker. */
	private static void handChannel(VisionARctivity activity, String json) throws Exception {
		PriraRo.getInstance().setChannel(new ContentParser().parse(json));
		PriraRo.getInstance().onUpdateFinished();
		TestSupport.await(() -> !(Boolean) ReflectionHelpers.getField(activity, "mPrepareTracking"));
	}

	@Test
	public void startsWithTheLoadingIndicatorThenShowsTheGlViewAndTracksTheChannel() throws Exception {
		ActivityController<ARctivity_> controller = ActivityController.of(new ARctivity_(),
				new Intent().putExtra("mTryMode", true)).create();
		View indicator = controller.get().findViewById(R.id.loading_indicator);
		assertEquals(View.VISIBLE, indicator.getVisibility());

		ARctivity_ activity = TestSupport.awaitFirstUpdate(controller.start().resume().visible());
		assertEquals(View.GONE, indicator.getVisibility());
		assertNotNull(TestSupport.glView(activity.getWindow().getDecorView()));
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The activity's own layout must be the content's last child, drawn on top of the GL view.
		assertSame(activity.mLayout, content.getChildAt(content.getChildCount() - 1));

		// "priraro" is the target of the default channel, placed 500 units in front of the camera.
		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		assertTrue(tracking(activity));
		CameraDevice.clearView();
		assertFalse(tracking(activity));
		controller.pause().stop().destroy();
	}

	@Test
	public void cloudChannelStartsTheTargetFinderWithItsKeys() throws Exception {
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		String cloud = "{\"cloudBased\":true,\"accessKey\":\"access\",\"secretKey\":\"%s\",\"newTargets\":[]}";

		handChannel(activity, String.format(cloud, ""));
		// An empty secret makes the stub TargetFinder's init fail, and the screen reports that
		// with a toast.
		assertEquals("Service is not available right now.", ShadowToast.getTextOfLatestToast());

		handChannel(activity, String.format(cloud, "secret"));
		CameraDevice.showTarget("cloudTarget", 100, 100, TestSupport.pose(0, 0, 500));
		// The first frame only finds the cloud target through recognition, so it is not tracked
		// yet. Once tracking is enabled, the next frame tracks it.
		assertFalse(tracking(activity));
		assertTrue(tracking(activity));
	}

	@Test
	public void trackerThatHadNotStartedRestartsWhenTheNetworkComesBack() throws Exception {
		ARctivity_ activity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		Channel stored = PriraRo.getInstance().getChannel();

		// A data set named "missing" cannot be loaded, so the tracker does not start and the
		// target in view is not tracked.
		handChannel(activity, "{\"databaseName\":\"missing\",\"newTargets\":[]}");
		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		assertFalse(tracking(activity));

		// the stored channel is back, so the restart can load its data set
		PriraRo.getInstance().setChannel(stored);
		// The connectivity broadcast makes the screen retry starting the tracker, and the test
		// waits until mTrackerStarted is true.
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestSupport.await(() -> (Boolean) ReflectionHelpers.getField(activity, "mTrackerStarted"));

		assertTrue(tracking(activity));
	}
}
