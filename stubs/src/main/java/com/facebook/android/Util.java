/*
 * Stand-in for com.facebook.android.Util of the old Facebook Android SDK (not served by Maven
 * Central): the multipart POST that every request of this stand-in makes, and parseJson.
 * The system property "facebook.server" (e.g. http://127.0.0.1:8080/facebook) replaces the
 * scheme and host of the service's URLs; unset, the service's own servers are asked.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    public static final String SERVER_PROPERTY = "facebook.server";

    private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    private Util() {
    }

    /** The URL with its scheme and host replaced by the "facebook.server" setting, if set. */
    static String toServerUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * POSTs the parameters as multipart/form-data (byte arrays as file parts) and returns the
     * body, an error answer's too. FileNotFoundException when the path does not exist.
     */
    static String openUrl(String url, Bundle params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
                    + "\"";
            if (value instanceof byte[]) {
                out.write((head + "; filename=\"" + key
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write((byte[]) value);
            } else {
                out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new FileNotFoundException(url);
        }
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        conn.disconnect();
        return body.toString("UTF-8");
    }

    /** The answer as JSON; FacebookError when it is an error answer. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new FacebookError(error.optString("message"), error.optString("type"));
        }
        return json;
    }
}
