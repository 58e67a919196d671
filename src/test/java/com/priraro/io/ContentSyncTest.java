/*
 * Robolectric tests that drive content updates against ContentServer. setUp resets global state
 * and registers a listener that records state and error events plus a "finished" marker in
 * mEvents. It also starts a server whose dispatcher logs each request, answers the channel path
 * with mChannelAnswer and answers every other path with mZip. Tests trigger an update, wait for a
 * count of finished markers or for DOWNLOAD_FAILED, and then check event order, PriraRo's channel,
 * the stored settings and how many requests the server saw.
 */
package com.priraro.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.priraro.PriraRo;
import com.priraro.TestSupport;
import com.priraro.UpdateEventListener;
import com.priraro.UpdateEventListener.ArStat;
import com.priraro.io.util.FileControlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * These are copy-on-write lists because the test thread reads them while the dispatcher
	 * appends from MockWebServer's threads and the listener appends from its callbacks.
	 */
	private final List<Object> mEvents = new CopyOnWriteArrayList<Object>();
	private final List<RecordedRequest> mRequests = new CopyOnWriteArrayList<RecordedRequest>();
	private MockWebServer mServer;
	/**
	 * The test thread writes this and the dispatcher reads it on a server thread, so a test must
	 * set it before it triggers an update.
	 */
	private volatile MockResponse mChannelAnswer;
	private byte[] mZip;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		PriraRo.getInstance().registerUpdateEventListener(new UpdateEventListener() {
			public void onStateUpdate(ArStat state) {
				mEvents.add(state);
			}

			public void onErrorOccurred(ArStat error) {
				mEvents.add(error);
			}

			public void onProgressUpdate(int progress) {
			}

			public void onUpdateFinished() {
				mEvents.add("finished");
			}
		});
		// The archive holds channel.xml, the data set that channelJson names through databaseName,
		// and image.png. Its md5 is the one the channel JSON must carry for a download to pass.
		mZip = ContentServer.zip("channel.xml", "<QCARConfig/>", "image.png", "png");
		mServer = ContentServer.start(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				mRequests.add(request);
				// Only the channel path gets mChannelAnswer. Every other path, /content.zip
				// included, gets the archive.
				if (request.getPath().equals(ContentServer.CHANNEL_PATH)) {
					return mChannelAnswer;
				}
				return new MockResponse().setBody(new Buffer().write(mZip));
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		mServer.shutdown();
	}

	/**
	 * finishedBefore is the number of finished markers already recorded, so the wait ends one
	 * marker later.
	 */
	private void update(com.priraro.ContentManager manager, int finishedBefore) throws Exception {
		manager.updateContent();
		awaitFinished(finishedBefore + 1);
	}

	private void awaitFinished(int count) throws Exception {
		// The wait also stops on DOWNLOAD_FAILED, so a failed download ends it without the
		// expected count, and the caller's assertions tell the two outcomes apart.
		TestSupport.await(() -> finished() >= count || mEvents.contains(ArStat.DOWNLOAD_FAILED));
	}

	private int finished() {
		int count = 0;
		for (Object event : mEvents) {
			count += "finished".equals(event) ? 1 : 0;
		}
		return count;
	}

	private SharedPreferences settings() {
		return mContext.getSharedPreferences(ContentUpdater.PREFS_FILE, 0);
	}

	private int zipRequests() {
		int count = 0;
		for (RecordedRequest request : mRequests) {
			count += request.getPath().equals("/content.zip") ? 1 : 0;
		}
		return count;
	}

	/** First run of the app's channel: the default content, then the server's version 2. */
	private com.priraro.ContentManager firstRunWithVersion2(String md5) throws Exception {
		// The channel answer is set before the manager exists, so the first channel request
		// already sees version 2.
		mChannelAnswer = new MockResponse().setBody(ContentServer.channelJson(2, md5));
		com.priraro.ContentManager manager = ArContentManager.create("itown", "4711", mContext);
		manager.updateContent();
		// Two markers are needed: one after the default content loads and one after the version 2
		// download.
		awaitFinished(2);
		return manager;
	}

	@Test
	public void defaultChannelIsUnzippedAndSetOnPriraRo() throws Exception {
		// With no customer or channel, the default content loads and no request reaches the
		// server.
		update(ArContentManager.create(null, null, mContext), 0);

		assertTrue(mEvents.contains(ArStat.DEFAULTCONTENT_LOADED));
		assertEquals(1, PriraRo.getInstance().getChannel().getVersion());
		assertEquals("priraro", PriraRo.getInstance().getChannel().getTargets().get(0).getTargetName());
		assertTrue(new File(ContentUpdater.mContentDirectory, "defaultChannel.xml").exists());
		assertTrue(mRequests.isEmpty());
	}

	@Test
	public void newerAssetVersionReplacesTheStoredDefault() throws Exception {
		// Marking this as not the first run makes the stored default in the "default" directory
		// count. Its JSON claims version 0, and the assertions expect the bundled version 1 to
		// replace it.
		settings().edit().putBoolean("firstPriraRo", false).commit();
		File stored = new File(mContext.getDir("default", 0), FileControlUtils.DEFAULT_JSON);
		FileOutputStream out = new FileOutputStream(stored);
		out.write("{\"version\":0}".getBytes());
		out.close();
		File zip = new File(mContext.getDir("default", 0), FileControlUtils.DEFAULT_CHANNEL_ZIP);
		Files.write(zip.toPath(), mZip);

		update(ArContentManager.create(null, "1234", mContext), 0);

		assertEquals(1, PriraRo.getInstance().getChannel().getVersion());
		assertTrue(new File(ContentUpdater.mContentDirectory, "image.png").exists());
	}

	@Test
	public void firstRunShowsDefaultContentThenDownloadsTheNewVersion() throws Exception {
		firstRunWithVersion2(ContentServer.md5(mZip));

		assertTrue(mEvents.indexOf(ArStat.DEFAULTCONTENT_LOADED) < mEvents.indexOf(ArStat.DOWNLOAD_STARTED));
		assertTrue(mEvents.indexOf(ArStat.UNZIP_SUCCEEDED) > mEvents.indexOf(ArStat.DOWNLOAD_SUCCEEDED));
		assertEquals(2, PriraRo.getInstance().getChannel().getVersion());
		assertTrue(new File(ContentUpdater.mContentDirectory, "channel.xml").exists());
		assertEquals("4711", settings().getString("ChannelID", null));
		assertEquals(2, settings().getInt("Version", 0));
		assertEquals(7, settings().getInt("ProjectID", 0));
		assertEquals(ContentServer.channelJson(2, ContentServer.md5(mZip)), settings().getString("Json", null));
		// The first recorded request is the channel request, and it carries the library version
		// header.
		assertEquals("1.0", mRequests.get(0).getHeader(ContentUpdater.VERSION_HEADER_FIELD));
	}

	@Test
	public void sameVersionIsUpToDateAndASecondRefreshWithin10sDownloadsAgain() throws Exception {
		com.priraro.ContentManager manager = firstRunWithVersion2(ContentServer.md5(mZip));
		// Clearing the events makes the counts below start from zero for the refreshes.
		mEvents.clear();

		manager.refresh();
		awaitFinished(1);
		assertEquals(ArStat.UP_TO_DATE, mEvents.get(0));
		// The unchanged version 2 gives UP_TO_DATE and no new archive fetch: the one fetch is
		// still the first run's.
		assertEquals(1, zipRequests());

		manager.refresh();
		awaitFinished(2);
		assertTrue(mEvents.contains(ArStat.UNZIP_SUCCEEDED));
		// A refresh right after the previous one fetches the archive again and unzips it, although
		// the version has not changed.
		assertEquals(2, zipRequests());
	}

	@Test
	public void wrongMd5FailsTheDownloadAndKeepsTheChannel() throws Exception {
		// A checksum other than mZip's fails the verification, so the default version 1 stays in
		// PriraRo and in the settings.
		firstRunWithVersion2("0123456789abcdef0123456789abcdef");

		assertTrue(mEvents.contains(ArStat.DOWNLOAD_FAILED));
		assertEquals(1, PriraRo.getInstance().getChannel().getVersion());
		assertEquals(1, settings().getInt("Version", 0));
	}

	@Test
	public void unreachableServerOrErrorAnswerLoadsTheStoredContent() throws Exception {
		mServer.shutdown();
		update(ArContentManager.create("itown", "4711", mContext), 1);
		// The second-to-last event precedes the closing "finished" marker.
		assertEquals(ArStat.OLD_CONTENT_LOADED, mEvents.get(mEvents.size() - 2));
		assertEquals(1, PriraRo.getInstance().getChannel().getVersion());

		// The restart uses a new server and certificate but the same dispatcher, which still
		// writes into mRequests.
		mServer = ContentServer.start(mServer.getDispatcher());
		mChannelAnswer = new MockResponse().setResponseCode(500).setBody("{\"status\":\"error\"}");
		update(ArContentManager.create("itown", "4711", mContext), 2);
		assertEquals(ArStat.OLD_CONTENT_LOADED, mEvents.get(mEvents.size() - 2));
		// After the 500 answer the only request logged is the channel request; no archive was
		// fetched.
		assertEquals(1, mRequests.size());
	}

	@Test
	public void unreachableServerWithNothingStoredFallsBackToTheDefaultContent() throws Exception {
		settings().edit().putBoolean("firstPriraRo", false).commit();
		com.priraro.ContentManager manager = ArContentManager.create("itown", "4711", mContext);
		FileControlUtils.saveContentFromAssets();
		mServer.shutdown();

		update(manager, 0);

		assertTrue(mEvents.contains(ArStat.DOWNLOAD_FAILED));
	}

	@Test
	public void savedDownloadBecomesTheNewDefaultContent() throws Exception {
		firstRunWithVersion2(ContentServer.md5(mZip));

		// This copies the downloaded JSON from the settings and the downloaded archive into the
		// "default" directory, as the assertions compare.
		FileControlUtils.saveUpdatedDefaultContent();

		File defaults = mContext.getDir("default", 0);
		assertEquals(settings().getString("Json", null),
				new String(Files.readAllBytes(new File(defaults, FileControlUtils.DEFAULT_JSON).toPath())));
		assertArrayEquals(mZip, Files.readAllBytes(new File(defaults, FileControlUtils.DEFAULT_CHANNEL_ZIP).toPath()));
	}

	@Test
	public void unzipSkipsEntriesOutsideTheTargetDirectory() throws Exception {
		File target = mContext.getDir("unzip", 0);
		// "../outside.txt" would resolve into the target's parent. saveContentFromZip still
		// returns true while leaving that file unwritten.
		byte[] zip = ContentServer.zip("../outside.txt", "x", "inside.txt", "y");

		assertTrue(FileControlUtils.saveContentFromZip(target.getPath(),
				new ZipInputStream(new ByteArrayInputStream(zip)), (long) zip.length));

		assertTrue(new File(target, "inside.txt").exists());
		assertFalse(new File(target.getParentFile(), "outside.txt").exists());
	}
}
