/*
 * Base for activities that show a server page in a WebView with an "app" JavaScript bridge.
 * onCreate reads urlRoot, sets up context, preferences, GlobalObject, hint and the subclass
 * layout, and registers with SysApplication; subclasses then call webViewInit with a target URL,
 * which copies the member's login cookie into the WebView before loading. File inputs on the page
 * open a pick-or-capture dialog whose result goes back through the stored ValueCallback, and a QR
 * scan result is passed to the page's save function. Pending upload callbacks are answered with
 * null on resume or cancel, and all cookies are cleared on destroy.
 */
package s.simple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.rallevel.travel.R;
import com.rallevel.travel.service.GlobalObject;
import com.zbar.lib.CaptureActivity;

import java.io.File;

import s.tools.CookieUtils;
import s.tools.ImageUtil;
import s.tools.ResourceObject;
import s.webview.MyDownLoadListener;
import s.webview.MyWebChomeClient;
import s.webview.MyWebViewClient;

public abstract class SimpleView extends AppCompatActivity implements MyWebChomeClient.OpenFileChooserCallBack {
    protected Context context;
    protected ResourceObject hint;
    protected String urlRoot;
    /**
     * Callback for the single-Uri chooser; like mUploadMsg5Plus it is answered once and then set
     * to null.
     */
    protected ValueCallback<Uri> mUploadMsg;
    /**
     * Kept for onActivityResult, since ImageUtil.retrievePath takes both the launched intent and
     * the returned data.
     */
    protected Intent mSourceIntent;
    protected WebView wv;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * These three codes let onActivityResult tell picked images, camera captures and QR scans
     * apart.
     */
    protected static final int REQUEST_CODE_PICK_IMAGE = 0;
    protected static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private static final int SCANNING_REQUEST_CODE = 2;
    private SharedPreferences sharedPreferences;
    public GlobalObject go;
    private String ENCODING = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.urlRoot = this.getResources().getString(R.string.url_root);
        this.initCommon();
        // Registration lets SysApplication.exit, called by logout and exit, close this activity
        // along with the others.
        SysApplication.getInstance().addActivity(this);
    }

    protected void initCommon() {
        this.context = this;
        this.sharedPreferences = this.getSharedPreferences(this.context.getString(R.string.cache_name), Context.MODE_PRIVATE);
        this.go = (GlobalObject) getApplication();
        Object h = null;
        // Any failure here, such as no member or no item map, leaves h null and falls back to a
        // fresh ResourceObject("hint").
        try {
            h = this.go.getMember().getItem().get("hint");
        } catch (Exception e) {
        }
        if (h != null && h instanceof ResourceObject) {
            this.hint = (ResourceObject) h;
        } else {
            this.hint = new ResourceObject("hint");
        }
        // The layout is set here so that R.id.wv exists by the time a subclass calls webViewInit.
        this.setContentView(this.getLayoutId());
    }

    //html加载初始化
    protected void webViewInit(String targetUrl) {
        // Ensures the image directory exists before a camera capture writes into it.
        fixDirPath();
        go = GlobalObject.getInstance();
        wv = (WebView) findViewById(R.id.wv);
        if (wv != null) {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The app's user-agent suffix is appended to the WebView default rather than replacing
            // it.
            wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + wv.getResources().getString(R.string.user_agent));
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
            wv.getSettings().setJavaScriptEnabled(true);
            wv.addJavascriptInterface(new JsBridge(), "app");
            wv.setScrollBarStyle(0);
            wv.setWebViewClient(new MyWebViewClient(context));
            wv.setWebChromeClient(new MyWebChomeClient(this));
            //文件下载
            wv.setDownloadListener(new MyDownLoadListener());
            // Cookies are synced before loadUrl so the first request already carries the session;
            // this needs a Member in GlobalObject.
            CookieUtils.synCookies(context, targetUrl, go.getMember().getCookieStr());
            wv.loadUrl(targetUrl);
        }
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
        mUploadMsg5Plus = filePathCallback;
        showOptions();
    }

    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 of R.array.options picks an existing picture; any other item takes a new
                // one.
                if (which == 0) {
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                } else {
                    mSourceIntent = ImageUtil.takeBigPicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                }
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from a picker, onActivityResult runs before onResume, so a delivered image is
        // reported first and anything still pending, such as a cancelled pick, is answered with
        // null here.
        this.clearUploadMsg();
    }

    public void clearUploadMsg() {
        if (mUploadMsg != null) {
            // Answering null and then dropping the reference keeps the page from waiting and stops
            // a callback from being answered twice.
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
        if (mUploadMsg5Plus != null) {
            mUploadMsg5Plus.onReceiveValue(null);
            mUploadMsg5Plus = null;
        }
    }

    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            clearUploadMsg();
        }
    }

    private void fixDirPath() {
        String path = ImageUtil.IMAGE_PATH;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are not handled here; onResume answers any pending callback with null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                case REQUEST_CODE_IMAGE_CAPTURE:
                    try {
                        if (mUploadMsg == null && mUploadMsg5Plus == null) {
                            return;
                        }
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                        // Only a path to an existing file is delivered; otherwise the callback
                        // stays pending until onResume clears it.
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            // The single-Uri callback takes precedence when both are set.
                            if (mUploadMsg != null) {
                                mUploadMsg.onReceiveValue(uri);
                                mUploadMsg = null;
                            } else {
                                mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});
                                mUploadMsg5Plus = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCANNING_REQUEST_CODE:
                    // String.valueOf turns a missing extra into the text "null" rather than
                    // failing.
                    final String scanResult = data.getStringExtra("QR_CODE");
                    // 转义后再放入js字符串
                    final String jsArg = String.valueOf(scanResult).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    if (wv != null) {
                        // loadUrl is posted so it runs on the WebView's own thread.
                        wv.post(new Runnable() {
                            @Override
                            public void run() {
                                wv.loadUrl("javascript:save('" + jsArg + "')");
                            }
                        });
                    }
                    break;
            }

        }
    }

    public abstract int getLayoutId();

    /**
     * 返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and only leaves the activity when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wv != null) {
            this.clearWebViewCache();
        }
    }

    //清除cookie
    public void clearWebViewCache() {
        // Clears every cookie in the WebView store, including the session copied in by
        // webViewInit.
        CookieSyncManager.createInstance(this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Exposed to page JavaScript as "app"; each method starts an activity or shows a confirmation
     * dialog.
     */
    public class JsBridge {
        @JavascriptInterface
        public void scanQrcode() {
            Intent intent = new Intent();
            intent.setClass(SimpleView.this.context, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanner's result returns through onActivityResult under SCANNING_REQUEST_CODE.
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
        }

        //退出登录
        @JavascriptInterface
        public void logout() {
            Dialog confirmDialog = new AlertDialog.Builder(SimpleView.this.context)
                    .setTitle("温馨提示").setIcon(R.mipmap.tiplogo)
                    .setMessage("您确定退出登录吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearWebViewCache();
                            // Removing the cached credentials stops LoginView from signing in
                            // automatically next time; exit below keeps them.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.remove("caller");
                            editor.remove("password");
                            editor.commit();
                            // Closes every activity registered in onCreate.
                            SysApplication.getInstance().exit();
                        }
                    }).setNegativeButton("取消", null).create();
            confirmDialog.show();
        }

        //退出用
        @JavascriptInterface
        public void exit() {
            Dialog confirmDialog = new AlertDialog.Builder(SimpleView.this.context)
                    .setTitle("温馨提示").setIcon(R.mipmap.tiplogo)
                    .setMessage("您确定退出应用吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearWebViewCache();
                            SysApplication.getInstance().exit();
                        }
                    }).setNegativeButton("取消", null).create();
            confirmDialog.show();
        }
    }
}
