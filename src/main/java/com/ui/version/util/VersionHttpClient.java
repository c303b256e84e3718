/*
 * Fetches a text file over HTTP and keeps one response model per URL, so a later call can send a
 * conditional request and keep the stored body lines when the server reports no change. doGet
 * reads a cached model or makes a new one, sets the cache headers from that model's last-modified
 * date, fills in status, date and body, and stores a new model in the map. A single lazily created
 * instance shares the cache and one GMT date formatter among all callers, and cached models are
 * changed in place on every call.
 */
package com.ui.version.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VersionHttpClient {

	private static Logger log = Logger.getLogger(VersionHttpClient.class.getName());
	private final SimpleDateFormat dateFormatGmt;
	/**
	 * Keyed by the exact URL string; because entries are updated in place, a caller holding a
	 * returned model sees it change on the next doGet for the same URL.
	 */
	private ConcurrentHashMap<String, VersionResponseModel> urlVersionInfoCacheMap = new ConcurrentHashMap<String, VersionResponseModel>();

	public VersionResponseModel doGet(String url, boolean refresh) {

		VersionResponseModel ret = urlVersionInfoCacheMap.get(url);
		if (ret == null) {
			ret = new VersionResponseModel();
		}

		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(false);

			// A model with no date (first call, or after a failed call cleared it) or a forced
			// refresh gets a plain request; otherwise the stored date is sent in GMT form so the
			// server can answer 304.
			if (ret.getLastModifyDate() == null || refresh) {
				connection.setRequestProperty("Cache-Control", "no-cache");
			} else {
				connection.setRequestProperty("Cache-Control", "max-age=0");
				connection.setRequestProperty("If-Modified-Since", getGMTDateStr(ret.getLastModifyDate()));
			}

			ret.setRequestMethod(connection.getRequestMethod());

			// getResponseCode is what sends the request; getRequestMethod is read before it and
			// reports the default GET.
			ret.setResponseCode(connection.getResponseCode());
			ret.setResponseMessage(connection.getResponseMessage());
			// On 304 the model keeps its earlier body lines and date; the finally block still
			// disconnects.
			if (HttpURLConnection.HTTP_NOT_MODIFIED == ret.getResponseCode()) {
				return ret;
			}

			// getLastModified returns 0 when the header is absent, so the previous date is kept in
			// that case.
			if (connection.getLastModified() > 0) {
				ret.setLastModifyDate(new Date(connection.getLastModified()));
			}

			InputStream inputStream = connection.getInputStream();

			List<String> lines = new ArrayList<String>();

			String sCurrentLine = "";
			// Lines are decoded with the platform default charset and stored without line
			// terminators.
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				lines.add(sCurrentLine);
			}
			ret.setBodyLines(lines);

			inputStream.close();
			connection.disconnect();
		} catch (IOException e) {
			// A failed request must not keep the last answer's status and date, or callers take the
			// stale body for a new 200 and later requests get 304 for data never loaded.
			log.log(Level.WARNING, "请求HTTP版本文件失败：" + url, e);
			ret.setResponseCode(-1);
			ret.setLastModifyDate(null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// For a cached model this does nothing, since ret is already the stored entry; if two
		// first calls for one URL overlap, only the model stored first stays in the map.
		urlVersionInfoCacheMap.putIfAbsent(url, ret);
		return ret;
	}

	/**
	 * Synchronized on the client because every caller shares one SimpleDateFormat.
	 */
	private synchronized String getGMTDateStr(Date date) {
		return dateFormatGmt.format(date);
	}

	/**
	 * doGet fills bodyLines and leaves responseBody unset.
	 */
	public static class VersionResponseModel {

		private int responseCode; // 状态码：304 为无变化
		private String responseMessage;
		private String requestMethod;
		private String responseBody;
		private Date lastModifyDate;
		private List<String> bodyLines;

		public List<String> getBodyLines() {
			return bodyLines;
		}

		public void setBodyLines(List<String> bodyLines) {
			this.bodyLines = bodyLines;
		}

		public Date getLastModifyDate() {
			return lastModifyDate;
		}

		public void setLastModifyDate(Date lastModifyDate) {
			this.lastModifyDate = lastModifyDate;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}

		public String getResponseMessage() {
			return responseMessage;
		}

		public void setResponseMessage(String responseMessage) {
			this.responseMessage = responseMessage;
		}

		public String getRequestMethod() {
			return requestMethod;
		}

		public void setRequestMethod(String requestMethod) {
			this.requestMethod = requestMethod;
		}

		public String getResponseBody() {
			return responseBody;
		}

		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

	}

	/**
	 * The instance is created when getInstance first loads this holder class, and the JVM's class
	 * initialization makes that creation happen once.
	 */
	private static class HttpClientHolder {
		public static VersionHttpClient instance = new VersionHttpClient();
	}

	public static VersionHttpClient getInstance() {
		return HttpClientHolder.instance;
	}

	public VersionHttpClient() {
		// SimpleDateFormat is not thread safe; this one instance is shared by every doGet call on the
		// singleton, so getGMTDateStr uses it under the client's lock.
		dateFormatGmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
}
