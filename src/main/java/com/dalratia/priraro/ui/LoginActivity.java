package com.dalratia.priraro.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.priraro.itown.R;

public class LoginActivity extends Activity {


	/**
	 * Indexed by the pager position, so it needs as many entries as StartInfoAdapter has pages.
	 */
	private int[] mSplashNumbers = new int[] {R.drawable.splash1_number,  R.drawable.splash2_number, R.drawable.splash3_number};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag stays false once written, so the intro is shown only on the first launch.
		SharedPreferences settings = getSharedPreferences("startChecker", MODE_PRIVATE);
		// app in first time opened show splash screen
		if (settings.getBoolean("firstTime", true)) {
			setContentView(R.layout.activity_login);
			
			ViewPager viewPager = (ViewPager)findViewById(R.id.startinfo_viewpager);
			StartInfoAdapter adapter = new StartInfoAdapter(this);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					ImageView splashNumber = (ImageView)findViewById(R.id.splashNumber);
					splashNumber.setImageResource(mSplashNumbers[position]);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			// record the fact that the app has been started at least once
		    settings.edit().putBoolean("firstTime", false).commit();
		} else {
			// Later launches skip the intro and open the AR view directly.
			ARctivity_.intent(LoginActivity.this).mTryMode(false).start();
		}
	}

}
