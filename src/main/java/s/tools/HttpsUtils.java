/*
 * Sends one blocking form-encoded POST and returns the answer body decoded as UTF-8. The params
 * become the body, caller headers are applied, and the response is read in full; only after that
 * are Set-Cookie values optionally stored.
 */
package s.tools;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public final class HttpsUtils {
    private static final String ENCODING = "UTF-8";

    /**
     * Posts params form-encoded and returns the body. timeout is in seconds; with saveCookie the
     * answer's Set-Cookie headers go into the CookieManager for url.
     */
    public static String post(String url, Map<String, Object> params, Map<String, String> headers, int timeout,
                              boolean saveCookie) throws Exception {
        StringBuilder body = new StringBuilder();
        // params must not be null, and an empty map sends an empty body. For {"q":"a b","n":null},
        // in that iteration order, the body is q=a+b&n=null, since String.valueOf turns null into
        // "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), ENCODING));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Converts seconds to milliseconds: 0 means no limit, and anything above 2147483
            // overflows to a negative int, which makes these setters throw
            // IllegalArgumentException.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
            // Applied after Content-Type, so a caller header with that name replaces it.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(ENCODING));
            out.close();
            // HttpURLConnection throws here for statuses of 400 and up, so nothing is read and the
            // exception reaches the caller after the disconnect.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                result.write(buf, 0, n);
            }
            in.close();
            if (saveCookie) {
                // This is android.webkit's CookieManager, a different store from the X5 one that
                // CookieUtils fills; the status-line entry has a null key, which equalsIgnoreCase
                // rejects.
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        for (String cookie : header.getValue()) {
                            CookieManager.getInstance().setCookie(url, cookie);
                        }
                    }
                }
            }
            return result.toString(ENCODING);
        } finally {
            conn.disconnect();
        }
    }
}
