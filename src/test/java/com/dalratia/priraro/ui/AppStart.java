/*
 * Runs the app through its real launch path and records each screen it shows. It builds the
 * launcher activity that the package manager resolves, pages through its intro ViewPager, clicks
 * the page image that carries a click listener, and then builds the AR activity from the intent
 * that click started. For each screen, show lets the app idle, prints every visible text and image
 * found by the recursive describe walk, and writes a PNG of the decor view. A listener on the
 * PriraRo singleton stamps the time the first content update ends. The test waits one second past
 * that stamp, logging each new notice text, before the last capture.
 */
package com.dalratia.priraro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priraro.PriraRo;
import com.priraro.TestSupport;
import com.priraro.UpdateEventListener;
import com.priraro.itown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts the app as Android does on a fresh install, from its launcher activity, and prints each
 * screen it shows; a PNG of each lands in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Walks the tree depth first. It appends one line for each TextView with non-empty text and
	 * one for each ImageView with a drawable. A view whose getGlobalVisibleRect returns false is
	 * skipped along with all its children, so a hidden or off-screen subtree prints nothing.
	 */
	private static void describe(View view, StringBuilder out) {
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  text: ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// A positive id names the resource the drawable was loaded from. Otherwise, as for a
			// drawable built in code, "drawn" is printed.
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			out.append("  image: ").append(id > 0 ? view.getResources().getResourceEntryName(id) : "drawn").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Idles 200 ms first so that work already posted lands before the tree is read. The decor's
	 * current width and height size the bitmap, so the decor must already be laid out;
	 * createBitmap rejects a zero size.
	 */
	private static void show(Activity activity, String name) throws Exception {
		TestSupport.idle(200);
		View decor = activity.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
		describe(decor, out);
		System.out.print(out);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The name becomes the file name, so "intro-2" writes intro-2.png. The path is relative to
		// the working directory, and mkdirs creates the directory on the first call.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream png = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	@Test
	public void start() throws Exception {
		// Limiting the intent to the app's own package makes resolveActivity return this app's
		// launcher entry. Its class is then loaded by name, so the test follows whatever the
		// manifest declares.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(
				RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity intro = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.startinfo_viewpager);
		// Each page is selected without smooth scrolling, so the jump is immediate and the capture
		// shows that page; page 0 is saved as intro-1.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			show(intro, "intro-" + (page + 1));
		}
		// Instead of relying on child order, the page to click is the one whose splashImg has a
		// click listener. A later match replaces an earlier one, and child 0's image is the
		// fallback.
		View lastPage = pager.getChildAt(0).findViewById(R.id.splashImg);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.splashImg);
			lastPage = image.hasOnClickListeners() ? image : lastPage;
		}
		// Robolectric records the intent this click starts instead of launching it; it is read
		// back below with getNextStartedActivity.
		lastPage.performClick();

		// when the first content update ended, with its result
		AtomicLong ended = new AtomicLong();
		// Registered before the AR activity is built, so the end of the first update can't be
		// missed. compareAndSet(0, …) keeps only the first end, whether it is one of the three
		// success states or an error.
		PriraRo.getInstance().registerUpdateEventListener(new UpdateEventListener() {
			public void onStateUpdate(ArStat state) {
				if (state == ArStat.UP_TO_DATE || state == ArStat.OLD_CONTENT_LOADED || state == ArStat.UNZIP_SUCCEEDED) {
					ended.compareAndSet(0, System.currentTimeMillis());
				}
			}

			public void onErrorOccurred(ArStat error) {
				ended.compareAndSet(0, System.currentTimeMillis());
			}

			public void onProgressUpdate(int progress) {
			}

			public void onUpdateFinished() {
			}
		});
		// Building from the recorded intent carries over the extras the intro put on it.
		Activity ar = Robolectric.buildActivity(ARctivity_.class, shadowOf(intro).getNextStartedActivity()).setup()
				.get();
		StringBuilder notice = new StringBuilder();
		// Each poll reads the notice and prints it only when it differs from the previous poll's
		// text, which notice holds, so a notice that stays up is logged once. If no update ever
		// ends, await gives up after its default 20 s.
		TestSupport.await(() -> {
			View view = ar.findViewById(R.id.notificationView);
			String shown = view == null || view.getVisibility() != View.VISIBLE ? ""
					: ((TextView) ar.findViewById(R.id.updateInfoMain)).getText() + " - "
							+ ((TextView) ar.findViewById(R.id.updateInfoDetailed)).getText();
			if (!shown.isEmpty() && !shown.equals(notice.toString())) {
				System.out.println("notice: " + shown);
			}
			notice.setLength(0);
			notice.append(shown);
			// the notification thread shows the result within a second
			return ended.get() > 0 && System.currentTimeMillis() > ended.get() + 1000;
		});
		show(ar, "ar-screen");
	}
}
