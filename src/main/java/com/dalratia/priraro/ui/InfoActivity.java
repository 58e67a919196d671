package com.dalratia.priraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priraro.itown.R;

/**
 * Info screen opened from the menu; its close control returns to the AR view.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// finish() only ends this screen, so the screen that started it is shown again.
		findViewById(R.id.close_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
