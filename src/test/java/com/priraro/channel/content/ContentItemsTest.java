/*
 * Robolectric tests of a target's four content items (image, link, video and audio) on the running
 * AR screen. They cover texture loading and freeing, touch and swipe handling, hit testing under
 * rotation, playback and its volume, and which properties the validator requires. setUp starts the
 * AR screen and writes a tracker XML and five small PNGs into the content directory. It registers
 * media info for the two media files, parses CHANNEL and hands it to PriraRo as the updater would,
 * and waits until tracking preparation is done. It then puts the target in view at DISTANCE and
 * draws a frame. Touches go to the parent of loading_indicator at mid-height, and each swipe draws
 * 40 frames so item positions can settle.
 */
package com.priraro.channel.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dalratia.priraro.ui.ARctivity_;
import com.priraro.PriraRo;
import com.priraro.TestSupport;
import com.priraro.channel.Channel;
import com.priraro.channel.content.util.MediaPlayerController;
import com.priraro.io.ContentParser;
import com.priraro.io.ContentUpdater;
import com.priraro.io.ContentValidator;
import com.priraro.itown.R;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContentItemsTest {

	/**
	 * Four items in list order: 0 image (300 wide), 1 link (240), 2 video (280), 3 audio (200).
	 * The differing widths are what the swipe-back check uses. The 240 by 160 target size matches
	 * items.xml and showTarget.
	 */
	private static final String CHANNEL = "{\"databaseName\":\"items\",\"newTargets\":[{\"name\":\"target\","
			+ "\"content\":[{\"name\":\"c\",\"items\":["
			+ "{\"type\":\"image\",\"url\":\"image.png\",\"width\":300,\"height\":160},"
			+ "{\"type\":\"link\",\"url\":\"link.png\",\"linkUrl\":\"www.example.com\",\"width\":240,\"height\":160},"
			+ "{\"type\":\"video\",\"url\":\"movie.mp4\",\"preview\":\"preview.png\",\"width\":280,\"height\":160},"
			+ "{\"type\":\"audio\",\"url\":\"sound.mp3\",\"urlPlay\":\"play.png\",\"urlPaus\":\"pause.png\","
			+ "\"width\":200,\"height\":160}]}]}]}";
	/**
	 * The z of the target pose; the volume and hit-test expectations are computed from it.
	 */
	private static final float DISTANCE = 500;

	private ARctivity_ mActivity;
	private Content mContent;
	private List<Item> mItems;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mActivity = TestSupport.awaitFirstUpdate(TestSupport.startArScreen(true));
		String dir = ContentUpdater.mContentDirectory;
		Files.write(new File(dir, "items.xml").toPath(),
				"<QCARConfig><ImageTarget name=\"target\" size=\"240 160\"/></QCARConfig>".getBytes());
		String[] images = { "image.png", "link.png", "preview.png", "play.png", "pause.png" };
		for (int i = 0; i < images.length; i++) {
			// Each PNG is (20 + i) by (10 + i) pixels, so a texture's size shows which file it
			// came from: image.png is 20×10 and link.png is 21×11.
			ImageIO.write(new BufferedImage(20 + i, 10 + i, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, images[i]));
		}
		for (String media : new String[] { "movie.mp4", "sound.mp3" }) {
			// MediaInfo(60000, 0) gives a 60 s duration and no preparation delay, so preparing
			// finishes at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/" + media), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}

		// handed over as the content updater does
		Channel channel = new ContentParser().parse(CHANNEL);
		PriraRo.getInstance().setChannel(channel);
		PriraRo.getInstance().onUpdateFinished();
		// The channel is ready for use only after the activity clears mPrepareTracking.
		TestSupport.await(() -> !(Boolean) ReflectionHelpers.getField(mActivity, "mPrepareTracking"));
		mContent = channel.getTargets().get(0).getContentList().get(0);
		mItems = mContent.getItemList();
		CameraDevice.showTarget("target", 240, 160, TestSupport.pose(0, 0, DISTANCE));
		TestSupport.drawFrame(mActivity);
	}

	private BaseItemVuforia item(int index) {
		return (BaseItemVuforia) mItems.get(index);
	}

	/**
	 * MotionEvent.obtain takes down time, event time, action, x, y and meta state. Only x varies;
	 * y is always half the screen height.
	 */
	private void touch(int action, float x) {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		View overlay = (View) mActivity.findViewById(R.id.loading_indicator).getParent();
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, metrics.heightPixels / 2f, 0));
	}

	private float centerX() {
		return mActivity.getResources().getDisplayMetrics().widthPixels / 2f;
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN, centerX());
		touch(MotionEvent.ACTION_UP, centerX());
	}

	private int currentItem() {
		return ReflectionHelpers.getField(mContent, "mCurrentItem");
	}

	/**
	 * A positive delta moves to the previous item and a negative one to the next.
	 */
	private void swipe(float delta) throws Exception {
		touch(MotionEvent.ACTION_DOWN, centerX());
		touch(MotionEvent.ACTION_UP, centerX() + delta);
		for (int frame = 0; frame < 40; frame++) {
			TestSupport.drawFrame(mActivity);
		}
	}

	private MediaPlayerController player() {
		return MediaPlayerController.getInstance();
	}

	@Test
	public void trackedTargetLoadsItsItemTexturesAndLosingItFreesThem() throws Exception {
		TestSupport.await(() -> item(0).mImageTextureLoaded && item(1).mImageTextureLoaded);
		assertEquals(20, item(0).mImageTexture.mWidth);
		assertEquals(10, item(0).mImageTexture.mHeight);
		assertEquals(21, item(1).mImageTexture.mWidth);

		CameraDevice.clearView();
		TestSupport.drawFrame(mActivity);

		assertNull(item(0).mImageTexture.mData);
		assertNull(item(1).mImageTexture.mData);
	}

	@Test
	public void tapsHitTheTargetAndSwipesMoveBetweenItems() throws Exception {
		// A DOWN at the centre, which is on the target, records its x. A DOWN at x = 2, off the
		// target, stores -1, so no gesture starts there.
		touch(MotionEvent.ACTION_DOWN, centerX());
		assertEquals(centerX(), (Float) ReflectionHelpers.getField(mContent, "mXActionDown"), 0);
		touch(MotionEvent.ACTION_DOWN, 2);
		assertEquals(-1, (Float) ReflectionHelpers.getField(mContent, "mXActionDown"), 0);

		// At item 0 a swipe back stays at 0, and a swipe forward moves to 1 with item 1 at its
		// home position.
		swipe(250);
		assertEquals(0, currentItem());
		swipe(-250);
		assertEquals(1, currentItem());
		assertEquals(item(1).getmXPosition(), item(1).getmCurrentXPos());

		tap();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com", browser.getDataString());

		// From item 1, three forward swipes give 2, then 3, then stay at 3, the last item.
		swipe(-250);
		swipe(-250);
		swipe(-250);
		assertEquals(3, currentItem());

		// items of other widths: swiping back puts each item on its place again
		for (int current = 2; current >= 0; current--) {
			// After each swipe back, the current item sits at its home x, and the item after it
			// sits at its own home x plus the current item's width. For current = 2 that is the
			// video's width.
			swipe(250);
			assertEquals(current, currentItem());
			assertEquals(item(current).getmXPosition(), item(current).getmCurrentXPos());
			assertEquals(item(current + 1).getmXPosition() + item(current).getmWidth(), item(current + 1).getmCurrentXPos());
		}
	}

	@Test
	public void tapsPlayAndPauseVideoAndAudio() throws Exception {
		swipe(-250);
		swipe(-250);
		String video = ((VideoItemVuforia) item(2)).getmVideoPath();
		tap();
		TestSupport.await(() -> player().isPlaying(video));
		tap();
		assertFalse(player().isPlaying());

		swipe(-250);
		String sound = ((AudioItemVuforia) item(3)).getmMusicPath();
		tap();
		TestSupport.await(() -> player().isPlaying(sound));
		tap();
		assertFalse(player().isPlaying());
	}

	@Test
	public void aSourceThatFailsOrIsStillPreparingNeitherBlocksNorStartsThePlayer() throws Exception {
		String video = ((VideoItemVuforia) item(2)).getmVideoPath();
		String sound = ((AudioItemVuforia) item(3)).getmMusicPath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(video), new IOException("unreachable"));
		swipe(-250);
		swipe(-250);
		tap();
		TestSupport.idle(300);
		swipe(-250);
		tap();
		TestSupport.await(5000, () -> player().isPlaying(sound));

		// while another source is prepared, the reset player can't play the old one
		String slow = ContentUpdater.mContentDirectory + "/slow.mp3";
		// A 60 s preparation delay keeps slow.mp3 in PREPARING. ASSERT makes any player call that
		// is invalid in the current state throw an AssertionError, so asking for the sound
		// mid-prepare must neither call such a method nor report playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(60000, 60000));
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player(), "mMediaPlayer");
		shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		player().prepareOrPlayPauseAudio(slow);
		TestSupport.await(5000, () -> shadowOf(mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARING);
		player().prepareOrPlayPauseAudio(sound);
		assertFalse(player().isCurrentItemPlaying());
	}

	@Test
	public void playbackVolumeFollowsTheDistanceToTheTarget() throws Exception {
		swipe(-250);
		swipe(-250);
		tap();
		TestSupport.await(() -> player().isPlaying());

		TestSupport.drawFrame(mActivity);

		MediaPlayer mediaPlayer = ReflectionHelpers.getField(player(), "mMediaPlayer");
		float expected = (float) (1 - Math.log(DISTANCE / 160 + 0.5) / Math.log(9));
		assertEquals(expected, shadowOf(mediaPlayer).getLeftVolume(), 1e-4);
	}

	@Test
	public void hitTestKeepsTheEdgesAndFollowsTheRotation() {
		Matrix44F projection = Tool.getProjectionGL(CameraDevice.getInstance().getCameraCalibration(), 10, 5000);
		Matrix44F modelView = Tool.convertPose2GLMatrix(TestSupport.pose(0, 0, DISTANCE));
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		float focal = CameraDevice.getInstance().getCameraCalibration().getFocalLength().getData()[0];
		float[][] targetPoints = { { 119.9f, 0 }, { 120.5f, 0 }, { 0, 100 } };
		boolean[][] expected = { { true, false }, { false, false }, { false, true } };
		for (int i = 0; i < targetPoints.length; i++) {
			float x = metrics.widthPixels / 2f + focal * targetPoints[i][0] / DISTANCE;
			float y = metrics.heightPixels / 2f + focal * targetPoints[i][1] / DISTANCE;
			for (int rotated = 0; rotated < 2; rotated++) {
				assertEquals("point " + i + " rotated " + rotated, expected[i][rotated], mContent.isClickOnContent(x, y,
						metrics.widthPixels, metrics.heightPixels, 0, 0, 240, 160, projection, modelView, rotated * 90));
			}
		}
	}

	@Test
	public void eachMissingRequiredPropertyMakesTheChannelInvalid() {
		assertTrue(new ContentValidator().validate(new ContentParser().parse(CHANNEL)));
		String[] required = { "\"url\":\"image.png\",", "\"url\":\"link.png\",", "\"url\":\"movie.mp4\",",
				"\"preview\":\"preview.png\",", "\"url\":\"sound.mp3\",", "\"urlPlay\":\"play.png\",",
				"\"urlPaus\":\"pause.png\"," };
		for (String property : required) {
			Channel channel = new ContentParser().parse(CHANNEL.replace(property, ""));
			assertFalse(property, new ContentValidator().validate(channel));
		}
	}
}
