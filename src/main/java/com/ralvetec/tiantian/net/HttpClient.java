/*
 * Sends every call through request, which opens one HttpURLConnection with the shared timeout,
 * POSTs a body when one is given, and copies the whole answer into memory before disconnecting.
 * downLoad makes GETs and URL-encoded form POSTs, upload builds its body with multipart, and
 * downLoadToFile writes a GET's answer to disk.
 */
package com.ralvetec.tiantian.net;

import android.util.Log;

import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.conts.Conts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the server: GETs, form POSTs and multipart uploads. Each call answers null or false
 * when the server cannot be reached or does not answer 200.
 */
public class HttpClient {

	/**
	 * The same string must appear in the Content-Type header set by upload and in the body written
	 * by multipart, or the server cannot split the parts.
	 */
	private static final String BOUNDARY = "----ChineseLearningBoundary";

	/** GET: the answer's body, or null. */
	public static InputStream downLoad(String url) {
		return request(url, null, null);
	}

	/** Form POST of params: the answer's body, or null. */
	public static InputStream downLoad(String url, List<NameValuePair> params) {
		try {
			StringBuffer sb = new StringBuffer();
			// Joins name=value pairs with '&', encoding each side as UTF-8, and sends a null value
			// as an empty one: {a:"x y", b:null} gives a=x+y&b=. A null list throws, and the catch
			// then answers null.
			for (NameValuePair param : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			return request(url, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e("HttpClient", url, e);
			return null;
		}
	}

	/** Multipart POST of one file with the id of the feedback (isFeedback) or question it belongs to. */
	public static boolean upload(String url, String id, FormFile formFile, boolean isFeedback) {
		// The id goes in its own part ahead of the file, and the part's name says which kind of
		// record it belongs to.
		byte[] body = multipart(isFeedback ? "feedbackid" : "questionid", id, formFile);
		return body != null && request(url, "multipart/form-data; boundary=" + BOUNDARY, body) != null;
	}

	/** Multipart POST of one file. */
	public static boolean upload(String url, FormFile formFile) {
		byte[] body = multipart(null, null, formFile);
		return body != null && request(url, "multipart/form-data; boundary=" + BOUNDARY, body) != null;
	}

	/** GET saved as fileName under CSFactory.voicePath. */
	public static boolean downLoadToFile(String url, String fileName) {
		InputStream in = downLoad(url);
		if (in == null) {
			return false;
		}
		try {
			// The answer is already fully in memory, so this copy never waits on the network, and
			// an existing file with that name is overwritten.
			OutputStream out = new FileOutputStream(CSFactory.voicePath + fileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			return true;
		} catch (Exception e) {
			Log.e("HttpClient", url, e);
			return false;
		}
	}

	/** The multipart body, or null when the file's bytes could not be read. */
	private static byte[] multipart(String idName, String id, FormFile formFile) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (idName != null) {
				// Each part opens with "--" plus the boundary, then its headers, a blank line and
				// the value.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + idName + "\"\r\n\r\n"
						+ id + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formFile.getFieldName()
					+ "\"; filename=\"" + formFile.getFileName() + "\"\r\nContent-Type: " + formFile.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			out.write(formFile.getData());
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null body makes this a plain GET; otherwise contentType is sent with a POST. The answer is
	 * read into a byte array so that finally can disconnect while the caller still reads the
	 * returned stream. Any code other than 200, or any exception, gives null.
	 */
	private static InputStream request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Conts.TIMEOUT);
			conn.setReadTimeout(Conts.TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				data.write(buffer, 0, length);
			}
			in.close();
			return new ByteArrayInputStream(data.toByteArray());
		} catch (Exception e) {
			Log.e("HttpClient", url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
