/*
 * Chooses which channel content the library shows and hands it to the PriraRo singleton.
 * updateContent guards against overlapping runs, registers this object as an update listener, and
 * then takes one of two routes: the default channel is loaded from assets, and any other channel
 * is synchronized against the server. synchronize compares the server's channel with the ids,
 * version and json stored in SharedPreferences, then either starts a download or reports
 * UP_TO_DATE or OLD_CONTENT_LOADED. The listener callbacks finish the work: they swap the temp
 * directory into place, persist the new state, clear mIsUpdating and notify PriraRo. The three
 * static directory paths are shared by every instance and reassigned by each constructor call.
 */
package com.priraro.io;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.priraro.R;
import com.priraro.UpdateEventListener;
import com.priraro.PriraRo;
import com.priraro.channel.Channel;
import com.priraro.io.util.FileControlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * Class which represents a content updater. It decides if the priraRo library is able
 * to use online content or has to fall back to the previously stored content. After it
 * has determined a valid content it hands the content over to the PriraRo object for
 * immediate usage.
 * 
 *
 */
public class ContentUpdater implements UpdateEventListener {

	public static final String	LOGTAG						= "ContentUpdater.java";

	private String				mDownloadUrl;
	private String				mMd5;
	private ContentDownloader	mContentDownloader;
	private RestClient			mRestClient;
	private ContentParser		mContentParser;
	/**
	 * Set in updateContent and cleared only by the state and error callbacks, so a second update
	 * started before a callback arrives is ignored.
	 */
	private boolean				mIsUpdating					= false;
	private Channel				mChannel;
	/**
	 * Channel parsed by the current run; it becomes mChannel only when a callback installs it.
	 */
	private Channel				mTempChannel;
	/**
	 * Time of the last up-to-date check, which synchronize uses to force a download when two
	 * checks fall within ten seconds.
	 */
	private long				mLastRefresh;

	public static String		mTempContentDirectory;
	public static String		mContentDirectory;
	public static String		mAssetDirectory;

	private SharedPreferences	mSettings;
	/**
	 * These four hold the values read from preferences at the start of synchronize; defaults are 0
	 * or null when nothing has been stored.
	 */
	private String				mCurrentJson;
	private int					mCurrentProjectId;
	private String				mCurrentChannelId;
	private int					mCurrentVersion;

	/**
	 * This channel id, or a null id, selects the asset-based default content instead of a server
	 * request.
	 */
	public static final String	DEFAULT_UPDATE_CHANNEL		= "1234";
	public static final String	DEFAULT_UPDATE_SUBDOMAIN	= "test";
	public static final String	FALLBACK_SUBDOMAIN			= "cms";

	public static final String	PREFS_FILE					= "PriraRoPrefsFile";
	/**
	 * Name of the request header that carries the library version string on every synchronize
	 * request.
	 */
	public static final String	VERSION_HEADER_FIELD		= "libversion";

	private String				mChannelId;
	private String				mSubDomain;

	public ContentUpdater(final String subDomain, final String channelId) {

		mChannelId = channelId;
		mSubDomain = subDomain;
		mRestClient = new RestClient_();
		mContentParser = new ContentParser();
		mContentDownloader = new ContentDownloader();
		// getDir creates each private directory if it is missing; PriraRo.getContext() must
		// already be set before construction.
		mTempContentDirectory = PriraRo.getContext().getDir(FileControlUtils.TEMP_EXTRACTION_DIRECTORY, Activity.MODE_PRIVATE).getAbsolutePath();
		mContentDirectory = PriraRo.getContext().getDir(FileControlUtils.EXTRACTION_DIRECTORY, Activity.MODE_PRIVATE).getAbsolutePath();
		mAssetDirectory = PriraRo.getContext().getDir(FileControlUtils.ASSETS_DIRECTORY, Activity.MODE_PRIVATE).getAbsolutePath();
		mSettings = PriraRo.getContext().getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
		// Zero makes the first up-to-date check compare against the epoch, so that check never
		// forces a download.
		mLastRefresh = 0;

	}

	/**
	 * 
	 * Starting point of this class after it has been instantiated. For the default
	 * channel it loads the default content, otherwise it synchronizes the given channel
	 * with the server and falls back to the stored content if that fails. The resulting
	 * content is handed over to the PriraRo object for use.
	 * 
	 */
	public void updateContent(final String subDomain, final String channelId) {

		if (!isUpdating()) {
			mIsUpdating = true;
			// Registered before loading starts so that the states produced by the load reach
			// onStateUpdate.
			PriraRo.getInstance().registerUpdateEventListener(this);

			if (subDomain == null) {
				mSubDomain = FALLBACK_SUBDOMAIN;
			} else {
				mSubDomain = subDomain;
			}
			if (channelId == null || channelId.equals(DEFAULT_UPDATE_CHANNEL)) {
				mChannelId = DEFAULT_UPDATE_CHANNEL;
				loadDefaultContent();
			} else {
				mChannelId = channelId;
				loadContent();
			}
		}
	}
	/**
	 * if the method is called directly it uses the same parameters as the initial call.
	 */
	public void refresh() {
		// Reuses the subdomain and channel stored by the last updateContent call, or the
		// constructor's values if updateContent has never run.
		updateContent(mSubDomain, mChannelId);
	}

	private void loadContent() {

		SharedPreferences settings = PriraRo.getContext().getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
		boolean firstRun = settings.getBoolean("firstPriraRo", true);
		if (firstRun) {
			FileControlUtils.saveContentFromAssets();

			// The flag is committed synchronously before the recursive updateContent, otherwise
			// loadContent would take the first-run branch again.
			settings.edit().putBoolean("firstPriraRo", false).commit();

			parseDefaultContent();
			FileControlUtils.writeDefaultZip();
			// The default content's DEFAULTCONTENT_LOADED has cleared mIsUpdating, so this call
			// takes the synchronize branch.
			updateContent(mSubDomain, mChannelId);
		} else {
			synchronize();
		}
	}

	private void loadDefaultContent() {
		Log.i("[info]", "trying to load default content");
		SharedPreferences settings = PriraRo.getContext().getSharedPreferences(PREFS_FILE, Activity.MODE_PRIVATE);
		boolean firstRun = settings.getBoolean("firstPriraRo", true);
		if (firstRun) {
			FileControlUtils.saveContentFromAssets();

			settings.edit().putBoolean("firstPriraRo", false).commit();
		} else {
			// On later runs the assets refresh the existing default content instead of doing a
			// full first-time save.
			FileControlUtils.updateDefaultContentFromAssets();
		}
		parseDefaultContent();
		FileControlUtils.writeDefaultZip();
	}

	private void parseDefaultContent() {
		// mCurrentJson now holds the default json, which handleSuccessfulContentUpdate persists if
		// this content is installed.
		mCurrentJson = FileControlUtils.getDefaultJson();
		ContentParser parser = new ContentParser();
		mTempChannel = parser.parse(mCurrentJson);
	}

	private void synchronize() {

		// True whenever stored json is used in place of fresh server json; this selects
		// OLD_CONTENT_LOADED over UP_TO_DATE below.
		boolean defaultContentLoaded = false;

		mCurrentProjectId = mSettings.getInt("ProjectID", 0);
		mCurrentChannelId = mSettings.getString("ChannelID", null);
		mCurrentVersion = mSettings.getInt("Version", 0);
		mCurrentJson = mSettings.getString("Json", null);
		// nothing stored yet: the default content is the stored content
		if (mCurrentJson == null) {
			mCurrentJson = FileControlUtils.getDefaultJson();
		}

		String responseJson;
		try {

			RestTemplate restTemplate = mRestClient.getRestTemplate();
			// setInterceptors replaces the whole list, so repeated synchronizations keep exactly
			// one version header.
			restTemplate.setErrorHandler(new ServerResponseErrorHandler());
			setRequestHeader(restTemplate, VERSION_HEADER_FIELD, PriraRo.getContext().getString(R.string.lib_version));

			responseJson = mRestClient.synchronize(mSubDomain, mChannelId);

		} catch (ResourceAccessException e) {
			Log.i(LOGTAG, "no internet connection we show the old content");
			defaultContentLoaded = true;
			responseJson = mCurrentJson;
		}

		mTempChannel = mContentParser.parse(responseJson);

		// invalid server content: fall back to the stored content
		if (mTempChannel == null || !mTempChannel.isValid() || !new ContentValidator().validate(mTempChannel)) {
			defaultContentLoaded = true;
			responseJson = mCurrentJson;
			mTempChannel = mContentParser.parse(responseJson);
		}

		Log.i(LOGTAG, responseJson);

		mDownloadUrl = mTempChannel.getContentUrl();
		mMd5 = mTempChannel.getmMd5();
		// This json is what handleSuccessfulContentUpdate writes to preferences once a download
		// succeeds.
		mCurrentJson = responseJson;

		// The checks are ordered from broadest to narrowest, and any mismatch downloads
		// everything. Example: stored channel "42", project 7, version 3 against requested channel
		// "42" and a server channel with project 7, version 4 reaches the version branch.
		if (mCurrentChannelId == null) {
			Log.i(LOGTAG, "no channel id set yet. download all content");
			downloadAndUnzip();
		} else if (!mCurrentChannelId.equals(mChannelId)) {
			Log.i(LOGTAG, "channel changed. Delete old content and load new one");
			downloadAndUnzip();
		} else if (mCurrentProjectId != mTempChannel.getProjectId()) {
			Log.i(LOGTAG, "channel points to a different project. reload all the things");
			downloadAndUnzip();
		} else if (mCurrentVersion != mTempChannel.getVersion()) {
			Log.i(LOGTAG, "version changed. update the content");
			downloadAndUnzip();
		} else {

			Log.i(LOGTAG, "we are already up to date do AR stuff");
			long temp = mLastRefresh;
			mLastRefresh = System.currentTimeMillis();
			// Example: two up-to-date checks 4 s apart give 4000 < 10000, so the second one
			// downloads again; after construction temp is 0, so the first check reports its status
			// instead.
			if ((System.currentTimeMillis() - temp) < 10 * 1000 /*10sec*/) {
				downloadAndUnzip();
			} else {
				ArStat state = ArStat.UP_TO_DATE;
				if (defaultContentLoaded) {
					state = ArStat.OLD_CONTENT_LOADED;
				}
				PriraRo.getInstance().statusUpdate(state);
			}
		}
	}

	private void setRequestHeader(RestTemplate restTemplate, String key, String value) {
		// A fresh HeaderInterceptor is built on each call rather than the singleton
		// HeaderInterceptor_, so the key and value apply only to this RestTemplate.
		HeaderInterceptor interceptor = new HeaderInterceptor();
		interceptor.setHeaderKey(key);
		interceptor.setHeaderValue(value);
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(interceptor);
		restTemplate.setInterceptors(interceptors);
	}

	/**
	 * Delegates to the versioned endpoint; RestClient_ resolves its path against an empty root
	 * URL.
	 */
	public String synchronize(int version) {
		return mRestClient.synchronize(version);
	}

	private void downloadAndUnzip() {
		// The outcome comes back through onStateUpdate or onErrorOccurred, using the stored url
		// and checksum from the parsed channel.
		mContentDownloader.download(mDownloadUrl, mMd5);
	}

	public boolean isUpdating() {
		return mIsUpdating;
	}

	/**
	 * The channel is cleared first so PriraRo stops using files in the content directory before
	 * that directory is deleted. The temp directory is then renamed into place, and the renameTo
	 * result is not checked.
	 */
	private void setNewChannel() {

		mChannel = null;
		PriraRo.getInstance().setChannel(mChannel);

		File content = new File(mContentDirectory);
		File tempContent = new File(mTempContentDirectory);

		FileControlUtils.removeFileOrDirectory(content);

		tempContent.renameTo(content);
		mChannel = mTempChannel;

		PriraRo.getInstance().setChannel(mChannel);

		// Asks the VM to collect the objects of the old channel that was just replaced.
		System.gc();
	}

	/**
	 * Progress is ignored; only final states change anything here.
	 */
	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onStateUpdate(ArStat state) {

		// The two success states install mTempChannel through a directory swap and persist it. The
		// up-to-date and old-content states only hand over the channel, without touching disk or
		// preferences. DOWNLOAD_SUCCEEDED is only logged, because installation waits for the
		// unzip.
		switch (state) {
			case UNZIP_SUCCEEDED: {
				handleSuccessfulContentUpdate();
				break;
			}
			case DOWNLOAD_SUCCEEDED: {
				Log.i(LOGTAG, "download succeeded");
				break;
			}
			case DEFAULTCONTENT_LOADED: {
				handleSuccessfulContentUpdate();
				break;
			}
			case OLD_CONTENT_LOADED: {
				mIsUpdating = false;
				mChannel = mTempChannel;
				PriraRo.getInstance().setChannel(mChannel);
				PriraRo.getInstance().onUpdateFinished();
				break;
			}
			case UP_TO_DATE: {
				mIsUpdating = false;
				mChannel = mTempChannel;
				PriraRo.getInstance().setChannel(mChannel);
				PriraRo.getInstance().onUpdateFinished();
				break;
			}
			default:
				break;
		}
	}

	private void handleSuccessfulContentUpdate() {
		Log.i(LOGTAG, "download and extracing succeed do some AR stuff");
		// Files are moved before the preferences record the new channel, version and project, so
		// the stored ids describe content already on disk; each commit is a separate synchronous
		// write.
		setNewChannel();
		mSettings.edit().putString("ChannelID", mChannelId).commit();
		mSettings.edit().putInt("Version", mTempChannel.getVersion()).commit();
		mSettings.edit().putInt("ProjectID", mTempChannel.getProjectId()).commit();
		mSettings.edit().putString("Json", mCurrentJson).commit();
		mIsUpdating = false;
		PriraRo.getInstance().onUpdateFinished();
	}

	@Override
	public void onErrorOccurred(ArStat state) {
		switch (state) {
			case DOWNLOAD_FAILED: {
				Log.i(LOGTAG, "download and extracing failed retry once");
				break;
			}
			case DOWNLOAD_CANCELLED: {
				Log.i(LOGTAG, "download was cancelled");
				break;
			}
			case UNZIP_FAILED: {
				FileControlUtils.removeFileOrDirectory(new File(mTempContentDirectory));
				break;
			}
			default:
				break;
		}
		// Every error clears the flag so the next updateContent can run. The installed content and
		// stored preferences are left untouched, and only UNZIP_FAILED also deletes the temp
		// directory.
		mIsUpdating = false;
	}

	@Override
	public void onUpdateFinished() {
		// Unregisters once PriraRo reports completion; the next updateContent registers again.
		PriraRo.getInstance().unRegisterUpdateEventListener(this);
	}

}
