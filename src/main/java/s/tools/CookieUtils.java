/*
 * Copies a cookie string into the X5 cookie store and flushes it.
 */
package s.tools;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

public final class CookieUtils {
    /**
     * Sets each name=value of cookieStr for url in the X5 cookie store.
     */
    public static void synCookies(Context context, String url, String cookieStr) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookieStr != null) {
            // For example "a=1; b=2" sets "a=1" and then "b=2" for url; a null cookieStr sets
            // nothing, though cookies are still accepted and synced.
            for (String cookie : cookieStr.split(";")) {
                cookieManager.setCookie(url, cookie.trim());
            }
        }
        CookieSyncManager.getInstance().sync();
    }
}
