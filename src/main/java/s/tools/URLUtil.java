/*
 * Sends GET and POST requests through one shared asynchronous client and adapts its callbacks to
 * SimpleHttpHandler, parsing response bodies with Json. Settings are stored on that shared
 * instance, so they persist across calls.
 */
package s.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public final class URLUtil
{
	static int client_timeout = 30 * 1000;
	static AsyncHttpClient asyncclient = new AsyncHttpClient();

	public static void get(String url, final SimpleHttpHandler handler)
	{
		get(url, null, handler);
	}

	public static void get(String url, RequestParams params,
			final SimpleHttpHandler handler)
	{
		// Timeout and user agent are reapplied on each handler-based GET; POST sets only the user
		// agent, and the raw-handler overloads set neither.
		asyncclient.setTimeout(client_timeout);
		asyncclient.setUserAgent("appwebkit");
		asyncclient.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				// If the body does not parse, neither onSuccess nor onFailure is called.
				ResourceObject pager = Json.fromJson(response);
				if (pager != null)
				{
					// A list under "rows", or else under "resultList", is delivered first; the
					// whole envelope is then always passed to the object overload, so a handler
					// may receive both calls.
					if (pager.containsKey("rows"))
					{
						List<ResourceObject> items = (List<ResourceObject>) pager
								.get("rows");
						handler.onSuccess(items);
					} else if (pager.containsKey("resultList"))
					{
						List<ResourceObject> items = (List<ResourceObject>) pager
								.get("resultList");
						handler.onSuccess(items);
					}
					handler.onSuccess(pager);

				}
			}

			@Override
			public void onFinish()
			{
				handler.onFinish();
			}

			@Override
			public void onStart()
			{
				handler.onStart();
			}

			@Override
			public void onFailure(Throwable throwable, String message)
			{
				handler.onFailure(throwable, message);
			}

		});
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		asyncclient.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			final SimpleHttpHandler handler)
	{
		asyncclient.setUserAgent("appwebkit");
		asyncclient.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				// Unlike get, this passes the parsed object even when it is null.
				handler.onSuccess(Json.fromJson(response));
			}

			@Override
			public void onFinish()
			{
				handler.onFinish();
			}

			@Override
			public void onStart()
			{
				handler.onStart();
			}

			@Override
			public void onFailure(Throwable throwable, String message)
			{
				handler.onFailure(throwable, message);
			}
		});
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler)
	{
		asyncclient.post(url, params, responseHandler);
	}
}
