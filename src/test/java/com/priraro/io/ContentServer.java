package com.priraro.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The content server on 127.0.0.1:443, where the test hosts file sends the app's customer host,
 * with a certificate for that host that the test trusts.
 */
public final class ContentServer {

	public static final String HOST = "itown.arcontent.example";
	public static final String CHANNEL_PATH = "/as/public/channels/4711/content.json";

	public static MockWebServer start(Dispatcher dispatcher) throws IOException {
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
		HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
		HandshakeCertificates client = new HandshakeCertificates.Builder()
				.addTrustedCertificate(certificate.certificate()).build();
		// This is set process-wide, so every HttpsURLConnection opened afterwards, the app's
		// included, trusts this certificate until another factory is set; calling start again
		// replaces it.
		HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
		MockWebServer webServer = new MockWebServer();
		// The false means the server does not tunnel proxy requests.
		webServer.useHttps(server.sslSocketFactory(), false);
		webServer.setDispatcher(dispatcher);
		webServer.start(InetAddress.getByName("127.0.0.1"), 443);
		return webServer;
	}

	/** A channel of one image item on target "t", its data set "channel.xml" in the zip. */
	public static String channelJson(int version, String md5) {
		// contentURL points back at this server's /content.zip, so the test's dispatcher serves
		// the archive for it. The md5 is embedded verbatim: md5(zip(...)) makes it match, and any
		// other hex string makes the check fail.
		return "{\"version\":" + version + ",\"projectId\":7,\"contentURL\":\"https://" + HOST
				+ "/content.zip\",\"md5\":\"" + md5 + "\",\"databaseName\":\"channel\",\"newTargets\":[{\"name\":\"t\","
				+ "\"content\":[{\"name\":\"c\",\"items\":[{\"type\":\"image\",\"url\":\"image.png\",\"width\":10,"
				+ "\"height\":10}]}]}]}";
	}

	/**
	 * Arguments alternate entry name and UTF-8 text, so zip("a.xml", "<x/>", "b.png", "png") gives
	 * two entries. An odd count throws ArrayIndexOutOfBoundsException after the last entry is
	 * opened.
	 */
	public static byte[] zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndContents.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndContents[i]));
			zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		// Closing writes the zip's central directory, so the bytes are taken only afterwards.
		zip.close();
		return bytes.toByteArray();
	}

	public static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// For a byte, %02x gives two lowercase hex digits, with negative values taken modulo
			// 256 and leading zeros kept, so the digest always becomes 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
