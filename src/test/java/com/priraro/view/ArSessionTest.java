package com.priraro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalratia.priraro.ui.ARctivity_;
import com.priraro.TestSupport;
import com.priraro.itown.R;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.TrackerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArSessionTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void startsWithLoadingIndicatorThenGlViewAndAppLayout() throws Exception {
		ActivityController<ARctivity_> controller = TestSupport.startArScreen(true);
		ARctivity_ activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
		assertNotNull(TestSupport.glView(activity.getWindow().getDecorView()));
		assertNotNull(activity.findViewById(R.id.notificationView));
		ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
		assertNotNull(tracker);

		CameraDevice.showTarget("priraro", 240, 160, TestSupport.pose(0, 0, 500));
		TestSupport.drawFrame(activity);
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "mWasTracking"));
		CameraDevice.clearView();
		TestSupport.drawFrame(activity);
		assertFalse((Boolean) ReflectionHelpers.getField(activity, "mWasTracking"));
		controller.pause().stop().destroy();
	}
}
