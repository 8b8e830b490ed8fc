/*
 * Fetches a URL and returns the body as UTF-8 text, with a 5 s connect and 10 s read timeout;
 * sendJSONRequest parses that text. Any exception, including an HTTP error status raised by
 * getInputStream, becomes an object with an "error" key, so callers check that key instead of
 * catching.
 */
package net.nortetro;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the web services; a failed request answers {"error": ...}.
 */
public class NPCNETManager {

	public static String sendRequest(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			return new JSONObject().put("error", e.toString()).toString();
		}
	}

	public static JSONObject sendJSONRequest(String url) {
		String body = sendRequest(url);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return new JSONObject().put("error", "Invalid JSON (" + body + ")");
		}
	}

}
