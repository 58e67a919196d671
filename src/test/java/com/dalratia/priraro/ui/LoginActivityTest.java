/*
 * Robolectric tests of what LoginActivity starts. The first launch shows a three-page intro whose
 * splashNumber image follows the current page, and clicking the last page's image starts
 * ARctivity_. A second launch, right after a first one, starts ARctivity_ at once. Both tests
 * expect mTryMode to be false.
 */
package com.dalratia.priraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priraro.itown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The resource id the view's drawable was loaded from.
	 */
	private static int drawableId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchShowsTheIntroAndItsLastPageOpensTheArScreen() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.startinfo_viewpager);
		ImageView number = (ImageView) activity.findViewById(R.id.splashNumber);
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(1);
		assertEquals(R.drawable.splash2_number, drawableId(number));
		pager.setCurrentItem(2);
		assertEquals(R.drawable.splash3_number, drawableId(number));

		// The last page is found by its image resource, not by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.splashImg);
			if (drawableId(page) == R.drawable.splash3_image) {
				page.performClick();
			}
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ARctivity_.class.getName(), started.getComponent().getClassName());
		// With a default of true, the assertion passes only when the extra is present and set to
		// false.
		assertFalse(started.getBooleanExtra("mTryMode", true));
	}

	@Test
	public void laterLaunchesOpenTheArScreenAtOnce() {
		Robolectric.setupActivity(LoginActivity.class);

		LoginActivity second = Robolectric.setupActivity(LoginActivity.class);

		Intent started = shadowOf(second).getNextStartedActivity();
		assertEquals(ARctivity_.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("mTryMode", true));
	}
}
