/*
 * Shows a local login page in a WebView and signs the member in against the server, either
 * automatically from cached credentials or when the page calls app.onLogin. onCreate builds the
 * WebView first, then, if both cached "password" and "caller" exist, posts checkLogin to a
 * background HandlerThread. checkLogin clears WebView cookies, posts the account and password, and
 * on statusCode 200 caches both values, fills the shared Member in GlobalObject with name and
 * session cookie, and opens MenuView. Any other parsed reply caches only the account name and
 * shows the server's message.
 */
package com.rallevel.travel.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.rallevel.travel.R;
import com.rallevel.travel.model.Member;
import com.rallevel.travel.service.GlobalObject;

import java.util.HashMap;
import java.util.Map;

import s.tools.HttpsUtils;
import s.tools.MessageBox;

public class LoginView extends Activity {
    /**
     * Serves as both the log tag and the name of the auto-login HandlerThread.
     */
    private final String TAG = "LoginView";
    protected GlobalObject go;
    protected WebView wv;
    private String urlRoot;
    private Context context;
    public ProgressDialog progressDialog;
    /**
     * Cache holding the "caller" and "password" keys; read once at startup for auto-login and
     * written back by checkLogin.
     */
    private SharedPreferences sharedPreferences;
    //进度条
    protected ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_view);
        go = (GlobalObject) getApplication();
        context = this;
        urlRoot = this.getResources().getString(R.string.url_root);
        bar = (ProgressBar) findViewById(R.id.wvProBar);
        // The login page is always loaded, so the user still gets the form if auto-login fails or
        // no credentials are cached.
        initWV();
        sharedPreferences = getSharedPreferences(context.getString(R.string.cache_name), Activity.MODE_PRIVATE);
        final String password = sharedPreferences.getString("password", null);
        final String caller = sharedPreferences.getString("caller", null);
        // Auto-login needs both keys; a failed login rewrites only "caller", and the "password"
        // key is left as it was.
        if (password != null && caller != null) {
            // The network call in checkLogin runs on this looper thread instead of the main
            // thread.
            HandlerThread loginThread = new HandlerThread(TAG);
            loginThread.start();
            new Handler(loginThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkLogin(caller, password);
                }
            });
        }
    }

    protected void initWV() {
        wv = (WebView) findViewById(R.id.wv);
        // JavaScript must be on for login.html to call the "app" bridge added below.
        wv.getSettings().setJavaScriptEnabled(true);
        //设置UA
        wv.getSettings().setUserAgentString(getResources().getString(R.string.user_agent));
        //添加js交互
        wv.addJavascriptInterface(new JsBridge(), "app");
        // Every followed link is loaded in this same WebView rather than handed to another app.
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 means the page has finished loading, so the bar is hidden; any lower value
                // keeps it visible at that percentage.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.loadUrl("file:///android_asset/login.html");
    }

    /**
     * Called from the login page's JavaScript; values are trimmed only for the emptiness test, so
     * " bob " reaches checkLogin untrimmed while "   " triggers the alert.
     */
    class JsBridge {
        @JavascriptInterface
        public void onLogin(String account, String pw) {
            if (account == null || "".equals(account.trim())) {
                MessageBox.alert(LoginView.this, "账号不能为空，请输入账号");
                return;
            }
            if (pw == null || "".equals(pw.trim())) {
                MessageBox.alert(LoginView.this, "密码不能为空，请输入密码");
                return;
            }
            LoginView.this.checkLogin(account, pw);
        }
    }

    /**
     * 登录
     */
    private void checkLogin(String caller, String password) {
        // caller is the account id; it is sent as "account" and later becomes the Member id.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", caller);
            params.put("pwd", password);
            params.put("passAll", "true");
            String url = urlRoot + getResources().getString(R.string.url_login);
            Log.i("onLogin url", url);
            progressDialog = ProgressDialog.show(this, "正在加载...", "请稍等...", true, false);
            // Existing WebView cookies are cleared before the request, and after success the
            // cookie found for url is saved on the Member.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            String resultStr = HttpsUtils.post(url, params, null, 3, true);
            JSONObject result = JSON.parseObject(resultStr);
            // Success needs a parsed object with a "statusCode" key equal to 200; a null parse
            // result falls through and shows nothing.
            if (result != null && result.containsKey("statusCode") && result.getInteger("statusCode") == 200) {
                progressDialog.dismiss();
                //保存登录账户信息到缓存
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("password", password);
                editor.putString("caller", caller);
                editor.commit();
                // An existing Member is reused so its other fields survive; a new one is created
                // only when none is set.
                Member member = go.getMember();
                if (member == null) {
                    member = new Member();
                }
                member.setId(caller);
                member.setName(result.getString("name"));
                member.setPassword(password);
                member.setLogintimestamp(System.currentTimeMillis());
                // This cookie string is what SimpleView.webViewInit later copies into its WebView
                // before loading a page.
                member.setCookieStr(cookieManager.getCookie(url));
                go.setMember(member);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
                Intent intent = new Intent(context, MenuView.class);
                context.startActivity(intent);
                // Finishing removes the login screen so Back from the menu does not return to it.
                finish();
            } else {
                if (result != null) {
                    progressDialog.dismiss();
                    //保存账户名到缓存
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("caller", caller);
                    editor.commit();
                    MessageBox.alert(context, result.getString("message"));
                }
            }
        } catch (Exception e) {
            // Network and parse failures are logged and shown to the user.
            Log.e(TAG, "LoginView", e);
            MessageBox.alert(context, e, null);
        } finally {
            // Dismissal here covers the exception path and the null-result case, where no earlier
            // branch dismissed the dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
