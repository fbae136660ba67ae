/*
 * Parses the page's request JSON and builds an in-memory download with an optional POST method,
 * headers and UTF-8 body, then queues it. The callback later gets the HTTP status and the response
 * text. Every path calls the callback exactly once, and parse errors or unusable URLs answer at
 * once with status 0.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests that an ad or app page asks the app to make for it, outside the WebView's
 * cross-origin rules. The request is {"url", "method", "headers", "body"}; the answer is
 * {"status", "body"}, with status 0 when the request could not be made.
 */
public class MraidNativeRequest {
    public interface Callback {
        void onResponse(JSONObject response);
    }

    private final IUrlDownloadQueue mQueue;

    public MraidNativeRequest(IUrlDownloadQueue queue) {
        mQueue = queue;
    }

    public void request(String requestJson, Callback callback) {
        URLDownload download;
        try {
            JSONObject request = new JSONObject(requestJson);
            // getString throws when url is missing, which leads to the status 0 answer.
            URL url = URLDownload.getUrlFromString(request.getString("url"));
            if (url == null) {
                callback.onResponse(response(0, null));
                return;
            }
            download = mQueue.getUrlDownloadFactory().downloadToMemory(url);
            // Any method other than POST, including a missing one, leaves the download's default
            // method.
            if ("POST".equalsIgnoreCase(request.optString("method"))) {
                download.setRequestMethod(URLDownload.RequestMethod.POST);
            }
            JSONObject headers = request.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // A header value that cannot be read as a string aborts the whole request with
                    // status 0.
                    download.setRequestHeader(key, headers.getString(key));
                }
            }
            if (request.has("body")) {
                // The body is attached whenever the key exists, whatever the method.
                download.setBytesToUpload(request.getString("body").getBytes(Charset.forName("UTF-8")));
            }
        } catch (JSONException e) {
            Log.error(e);
            callback.onResponse(response(0, null));
            return;
        }
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                // Status and body are taken straight from the download, on success or failure
                // alike.
                callback.onResponse(response(download.getHttpStatusCode(), download.getResponseAsUTF8String()));
            }
        });
        mQueue.queueDownload(download);
    }

    private static JSONObject response(int status, String body) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", status);
            // A null body leaves the body key out of the answer.
            response.put("body", body);
        } catch (JSONException e) {
            Log.error(e);
        }
        return response;
    }
}
