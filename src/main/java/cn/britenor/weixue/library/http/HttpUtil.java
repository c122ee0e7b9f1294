/*
 * Sends form requests to the app's server. toServer first replaces each URL's scheme and host with
 * the server string read from resources. post runs asynchronously on one shared client and reports
 * through the caller's handler. uploadFiles blocks on a fresh synchronous client and turns the
 * handler callbacks into either a return value or an exception. The shared client gives each
 * request its own HttpContext layered over the common one.
 */
package cn.britenor.weixue.library.http;

import android.content.Context;

import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.utils.Global;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class HttpUtil {

	/**
	 * A single static client serves every post call. loopj runs its requests on worker threads, so
	 * post returns before the response arrives.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		/** loopj hands every request one shared HttpContext, where requests running at once read each other's connection. */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with a parent looks up attributes locally first and then in the
			// parent, while writes stay local. Each request therefore still sees shared settings
			// but keeps its own connection attributes.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Response text of the last uploadFiles call on this instance, written by the success
	 * callback.
	 */
	private String body;

	/**
	 * Failure cause of the last uploadFiles call on this instance, written by the failure
	 * callback.
	 */
	private Throwable error;

	static String toServer(String url) {
		String server = Global.getInstance().getString(R.string.server);
		// The pattern matches the scheme plus everything up to the first slash, host and any port
		// included, so the path and query survive and are appended to the server string. A URL
		// without an http or https prefix comes back unchanged. quoteReplacement keeps a dollar
		// sign or backslash in the server string literal rather than treating it as a group
		// reference.
		return url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(server));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(toServer(url), params, handler);
	}

	/**
	 * Blocks the calling thread until the upload finishes. The synchronous client runs the handler
	 * callbacks on this thread before post returns, which is why body and error can be read
	 * straight afterwards.
	 */
	public String uploadFiles(String url, File[] files, String token) throws Exception {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// All files go under the one form key "file", sent alongside the token as multipart data.
		params.put("file", files);
		new SyncHttpClient().post(toServer(url), params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				body = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure with no throwable still gets a cause; for example, status 500 becomes
				// an IOException reading "HTTP 500".
				error = throwable != null ? throwable : new IOException("HTTP " + statusCode);
			}
		});
		if (error != null) {
			// Wraps the recorded cause together with the original URL, not the rewritten one.
			throw new IOException("upload failed: " + url, error);
		}
		return body;
	}
}
