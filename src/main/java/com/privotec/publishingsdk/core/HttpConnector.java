/*
 * Sends HTTP requests through HttpURLConnection against one base URL. startDownload streams a GET
 * response into a file and keeps progress in a volatile field that getDownloadPercentage can read
 * from another thread. getString returns a GET body as text, and postData sends a JSON body and
 * reports the status code. A path holding "://" is used as a full URL, any other path is appended
 * to the base, and failures are logged and turned into false, null or -1 instead of thrown.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP on a domain: GET downloads saved under their last path segment, GET as text, and POST.
 */
public class HttpConnector implements Connector {

    private static final String TAG = HttpConnector.class.getSimpleName();
    private final String mBaseUrl;
    private volatile int mPercentage;

    public HttpConnector(String domain) {
        mBaseUrl = (domain == null || domain.contains("://")) ? domain : "http://" + domain;
    }

    private HttpURLConnection open(String path) throws IOException {
        // The base and the path are joined with no separator, so a relative path must begin with
        // "/".
        return (HttpURLConnection) new URL(path.contains("://") ? path : mBaseUrl + path).openConnection();
    }

    @Override
    public boolean startDownload(String path, String destDir) {
        // Reset first so a poller does not see the finished value of an earlier download on this
        // instance.
        mPercentage = 0;
        HttpURLConnection conn = null;
        try {
            conn = open(path);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length. Progress then stays 0
            // until the end sets it to 100.
            long total = conn.getContentLength();
            long read = 0;
            new File(destDir).mkdirs();
            InputStream in = conn.getInputStream();
            // The file is named after the last path segment, and destDir is joined without a
            // separator, so callers pass it with a trailing "/". For example, "/a/b/skin.zip" into
            // "/cache/x/" writes "/cache/x/skin.zip".
            OutputStream out = new FileOutputStream(destDir + path.substring(path.lastIndexOf('/') + 1));
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    read += n;
                    if (total > 0) {
                        // 4096 of 16384 bytes gives 25. The min keeps the value at 100 if more
                        // bytes arrive than were announced.
                        mPercentage = (int) Math.min(100, read * 100 / total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Set only after the whole stream is written and both streams are closed.
            mPercentage = 100;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "startDownload " + path + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public int getDownloadPercentage() {
        return mPercentage;
    }

    /**
     * The body of a GET on the path, or null on a status other than 200 or an IO error.
     */
    public String getString(String path) {
        try {
            HttpURLConnection conn = open(path);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Any status other than 200 returns null before the body is read.
            return new PublishingSDKFileUtils().getStringFromStream(conn.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "getString " + path + " failed: " + e);
            return null;
        }
    }

    /**
     * POSTs the body; redirects are not followed so that the caller sees them. -1 when unreachable.
     */
    public int postData(String url, String body) {
        try {
            HttpURLConnection conn = open(url);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (IOException e) {
            Log.e(TAG, "postData " + url + " failed: " + e);
            return -1;
        }
    }
}
