/*
 * Stand-in for Android's DownloadManager, test scope: Robolectric's own never downloads. This one
 * fetches the request's URI into its destination file and reports status and sizes as Android
 * does (a total of -1 until the size is known). See README.md.
 */
package com.priraro.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(DownloadManager.class)
public class ShadowDownloads {

	private static final AtomicLong sNextId = new AtomicLong(1);
	private static final Map<Long, Download> sDownloads = new ConcurrentHashMap<Long, Download>();

	private static class Download {
		volatile int mStatus = DownloadManager.STATUS_PENDING;
		volatile long mBytes = 0;
		volatile long mTotal = -1;
	}

	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		final Uri uri = ReflectionHelpers.getField(request, "mUri");
		final Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");
		final Download download = new Download();
		long id = sNextId.getAndIncrement();
		sDownloads.put(id, download);
		new Thread(new Runnable() {

			@Override
			public void run() {
				fetch(uri, destination, download);
			}
		}).start();
		return id;
	}

	private static void fetch(Uri uri, Uri destination, Download download) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			download.mStatus = DownloadManager.STATUS_RUNNING;
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				download.mStatus = DownloadManager.STATUS_FAILED;
				return;
			}
			download.mTotal = connection.getContentLengthLong();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(destination.getPath());
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				download.mBytes += read;
			}
			out.close();
			in.close();
			download.mTotal = download.mBytes;
			download.mStatus = DownloadManager.STATUS_SUCCESSFUL;
		} catch (Exception e) {
			download.mStatus = DownloadManager.STATUS_FAILED;
		}
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		// When a query sets no ids, mIds stays null and this loop throws, whereas Android's
		// DownloadManager lists every download. The cursor also has only these four columns, so
		// getColumnIndex gives -1 for columns such as COLUMN_REASON, which Android fills.
		long[] ids = ReflectionHelpers.getField(query, "mIds");
		MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID,
				DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
				DownloadManager.COLUMN_TOTAL_SIZE_BYTES });
		for (long id : ids) {
			Download download = sDownloads.get(id);
			if (download != null) {
				cursor.addRow(new Object[] { id, download.mStatus, download.mBytes, download.mTotal });
			}
		}
		return cursor;
	}
}
