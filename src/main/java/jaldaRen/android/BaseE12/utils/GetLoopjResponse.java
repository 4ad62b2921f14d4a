/*
 * Wraps one shared asynchronous HTTP client so callers issue GET or POST requests by URL and
 * receive the status code and body text through a single callback. Callers must obtain the
 * instance from getInstance. Each request builds its own handler, so concurrent requests report to
 * their own callbacks.
 */
package jaldaRen.android.BaseE12.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class GetLoopjResponse extends AsyncHttpClient {
    /**
     * The single instance, created lazily, so the header below is added once for all later
     * requests.
     */
    private static GetLoopjResponse client;
    private Context context;
    public interface GetResponse {
        void onResponse(int statusCode, String response);
    }

    private GetLoopjResponse() {
    }

    public static GetLoopjResponse getInstance() {
        if (client == null) {
            client = new GetLoopjResponse();
            // Added once at creation and then sent with every GET and POST made through this
            // client.
            client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        return client;
    }

    /**
     * Because the constructor is private, this instance is the same object as client; the request
     * runs asynchronously and the method returns at once.
     */
    public void getMethod(Context con, String url, GetResponse getResponse) {
        this.context = con;
        client.get(url, asyncHttpResponseHandler(getResponse));
    }
    public void postMethod(Context con, String url, GetResponse getResponse) {
        this.context = con;
        client.post(url, asyncHttpResponseHandler(getResponse));
    }



    // each request answers its own caller
    AsyncHttpResponseHandler asyncHttpResponseHandler(final GetResponse getResponse) {
        return new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The bytes become text with the platform default charset, which is UTF-8 on Android.
            String response = new String(responseBody);
            getResponse.onResponse(statusCode, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // The failure body can be null, for example when no response arrived, and then the
            // callback gets an empty string; callers tell success from failure by status code
            // alone.
            getResponse.onResponse(statusCode, errorResponse != null ? new String(errorResponse) : "");
        }
        };
    }

}
