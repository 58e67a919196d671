/*
 * Downloads one content archive through Android's DownloadManager to a fixed file under the
 * download directory. A polling thread then queries the download's row, publishes rising
 * percentages, checks the file against the expected MD5 on success and extracts the archive.
 * Progress, states and errors all go to the PriraRo singleton. Every call to download overwrites
 * mMd5 and mDownloadId, which the polling thread reads.
 */
package com.priraro.io;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.priraro.UpdateEventListener.ArStat;
import com.priraro.PriraRo;
import com.priraro.io.util.FileControlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ContentDownloader {

	/**
	 * Expected hex MD5 of the archive; null skips verification.
	 */
	String mMd5 = null;
    private long mCurrentProgress = 0;
    private long mTotalLength = 0;
    private long mDownloadId = 0;

	public void download(String url, String md5) {
		this.mMd5 = md5;
		startDownload(url);
	}

	private boolean hasInternetConnection() {
		ConnectivityManager conManager = (ConnectivityManager) PriraRo
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	private void startDownload(String url) {
		// Without an active connected network, nothing is enqueued and DOWNLOAD_FAILED is
		// published at once.
		if (this.hasInternetConnection()) {
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(url));
			request.setDescription("tracking content");
			request.setTitle("download");
			FileControlUtils.ensureDirectory(FileControlUtils.DOWNLOAD_DIRECTORY);
			final Uri destination = FileControlUtils.getDownloadFileUri(
					FileControlUtils.DOWNLOAD_DIRECTORY, FileControlUtils.DOWNLOAD_NAME);
			request.setDestinationUri(destination);

			final DownloadManager manager = (DownloadManager) PriraRo
					.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

			this.mDownloadId = manager.enqueue(request);

			new Thread(new Runnable() {

				@Override
				public void run() {
					publishState(ArStat.DOWNLOAD_STARTED);
					boolean downloading = true;
					long oldProgress = 0;
					while (downloading) {
					    DownloadManager.Query q = new DownloadManager.Query();
					    q.setFilterById(mDownloadId);
					    Cursor cursor = manager.query(q);
					    
						// No matching row means the download no longer exists in DownloadManager,
						// which is reported as DOWNLOAD_CANCELLED and ends polling.
						if (!cursor.moveToFirst()) {
							cursor.close();
							publishError(ArStat.DOWNLOAD_CANCELLED);
							break;
						}

						int bytesDownloaded = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						mTotalLength = cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

						if (cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
							downloading = false;
							// Extraction runs only after the checksum matches; a mismatch is
							// reported as DOWNLOAD_FAILED and the archive is left unextracted.
							if (!matchesExpectedMd5(destination)) {
								publishError(ArStat.DOWNLOAD_FAILED);
							} else {
								publishState(ArStat.DOWNLOAD_SUCCEEDED);
								if (FileControlUtils
										.extract(FileControlUtils.TEMP_EXTRACTION_DIRECTORY)) {
									publishState(ArStat.UNZIP_SUCCEEDED);
								} else {
									publishError(ArStat.UNZIP_FAILED);

								}
							}
						}
						
						if (cursor.getInt(cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
							downloading = false;
							publishError(ArStat.DOWNLOAD_FAILED);

						}
						
						// Integer percent: 1,500,000 of 6,000,000 bytes gives 150,000,000 /
						// 6,000,000 = 25.
						mCurrentProgress = ((bytesDownloaded * 100L) / mTotalLength);

						// Only a percentage higher than the last one sent is published, so polls
						// that see the same value send nothing.
						if (mCurrentProgress > oldProgress) {
							oldProgress = mCurrentProgress;
							publishProgress((int) mCurrentProgress);
						}
						cursor.close();
					}

				}

			}).start();

		} else {
			publishError(ArStat.DOWNLOAD_FAILED);
		}
	}

	/**
	 * Streams the downloaded file through the ContentResolver into an MD5 digest, converts it to
	 * lowercase hex and compares it with the trimmed expected value, ignoring case; read errors
	 * count as a mismatch.
	 */
	private boolean matchesExpectedMd5(Uri file) {
		if (this.mMd5 == null) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = PriraRo.getContext().getContentResolver()
					.openInputStream(file);
			if (in == null) {
				return false;
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			char[] hexDigits = "0123456789abcdef".toCharArray();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// The mask discards sign extension, so byte 0x9F gives high nibble 9 and low
				// nibble f, and is written as "9f".
				hex.append(hexDigits[(b >> 4) & 0x0f]);
				hex.append(hexDigits[b & 0x0f]);
			}
			return hex.toString().equalsIgnoreCase(this.mMd5.trim());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void publishProgress(int progress) {
		PriraRo.getInstance().progressUpdate(progress);
	}

	private void publishState(ArStat state) {
		PriraRo.getInstance().statusUpdate(state);
	}

	private void publishError(ArStat state) {
		PriraRo.getInstance().errorOccurred(state);
	}

	private String statusMessage(Cursor c) {
		String msg = "";

		switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
		case DownloadManager.STATUS_FAILED:
			msg = "Download failed!";
			break;

		case DownloadManager.STATUS_PAUSED:
			msg = "Download paused!";
			break;

		case DownloadManager.STATUS_PENDING:
			msg = "Download pending!";
			break;

		case DownloadManager.STATUS_RUNNING:
			msg = "Download in progress!";
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			msg = "Download complete!";
			break;

		default:
			msg = "Download is nowhere in sight";
			break;
		}

		return (msg);
	}
}
