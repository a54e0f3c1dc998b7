/*
 * Tests the main web screen under Robolectric. Before each test a Member with the cookie
 * SESSIONID=abc goes into GlobalObject, MenuView is built and set up, and the platform WebView
 * behind its X5 one is shadowed. The tests cover the index load and cookie, link and download
 * routing, the QR scan round trip, cookie clearing on logout, exit and destroy, the back key, and
 * the chooser's album, camera and cancel paths.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallevel.travel.R;
import com.rallevel.travel.model.Member;
import com.rallevel.travel.service.GlobalObject;
import com.rallevel.travel.view.MenuView;
import com.tencent.smtt.sdk.CookieManager;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import s.simple.SimpleView;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {
    /**
     * Uses the same port as the local travel server; the screen must load exactly this URL.
     */
    private static final String INDEX = "http://localhost:18080/index";
    private ActivityController<MenuView> controller;
    private MenuView view;
    private WebView wv;
    private ShadowWebView shadow;
    /**
     * Starts as a non-null marker so a chooser that hands back null can be told apart from one
     * never answered.
     */
    private Uri[] uploaded = {Uri.EMPTY};

    @Before
    public void open() {
        Member member = new Member();
        member.setCookieStr("SESSIONID=abc");
        // Set before setup so the screen finds a member with a cookie while it is being created.
        GlobalObject.getInstance().setMember(member);
        controller = Robolectric.buildActivity(MenuView.class).setup();
        view = controller.get();
        wv = (WebView) ((com.tencent.smtt.sdk.WebView) view.findViewById(R.id.wv)).getView();
        shadow = shadowOf(wv);
    }

    /**
     * The bridge registered as "app" must be a SimpleView.JsBridge for this cast to hold.
     */
    private SimpleView.JsBridge app() {
        return (SimpleView.JsBridge) shadow.getJavascriptInterface("app");
    }

    private void confirm() {
        // Presses the positive button of the newest dialog, then idles the main looper so work it
        // posts runs before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsIndexWithSessionCookie() {
        assertEquals(INDEX, shadow.getLastLoadedUrl());
        // Reads the cookie from the X5 store, the one CookieUtils writes.
        assertEquals("SESSIONID=abc", CookieManager.getInstance().getCookie(INDEX));
        assertTrue(wv.getSettings().getUserAgentString().endsWith(" TravelApp"));
    }

    @Test
    public void linksStayInViewOtherSchemesGoToSystem() {
        // An http link returns true and loads in the same view; tel: must become an ACTION_VIEW
        // intent carrying the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(wv, "http://localhost:18080/news"));
        assertEquals("http://localhost:18080/news", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:10086");
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void downloadGoesToSystem() {
        shadow.getDownloadListener().onDownloadStart("http://localhost:18080/a.pdf", "", "", "application/pdf", 1);
        // Read from the Application, not the activity, because the download intent is started
        // through GlobalObject.
        Intent intent = shadowOf(GlobalObject.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:18080/a.pdf", intent.getDataString());
    }

    @Test
    public void scanResultReachesPageEscaped() {
        app().scanQrcode();
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The capture screen's first child is a text field and its second an OK button; its result
        // is then fed back to MenuView as the scan's answer.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("a'b\\c");
        ((Button) layout.getChildAt(1)).performClick();
        shadowOf(view).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Quote and backslash must be escaped for the JavaScript literal: a'b\c arrives as
        // save('a\'b\\c').
        assertEquals("javascript:save('a\\'b\\\\c')", shadow.getLastLoadedUrl());
    }

    @Test
    public void logoutClearsCookiesAndAccount() {
        SharedPreferences prefs = view.getSharedPreferences("travel", Context.MODE_PRIVATE);
        prefs.edit().putString("caller", "lisi").putString("password", "abc123").commit();
        app().logout();
        // Logout asks first, and only after confirming must the cookies and saved account be gone
        // and the screen finishing.
        confirm();
        assertNull(CookieManager.getInstance().getCookie(INDEX));
        assertNull(prefs.getString("caller", null));
        assertNull(prefs.getString("password", null));
        assertTrue(view.isFinishing());
    }

    @Test
    public void exitClearsCookiesAndFinishes() {
        app().exit();
        confirm();
        assertNull(CookieManager.getInstance().getCookie(INDEX));
        assertTrue(view.isFinishing());
    }

    @Test
    public void backKeyGoesBackInHistory() {
        shadow.setCanGoBack(true);
        // With history, back is consumed and goes back one page; without it, a full down and up
        // press must leave goBack untouched and finish the screen.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(view.isFinishing());
    }

    @Test
    public void destroyClearsCookies() {
        controller.pause().stop().destroy();
        assertNull(CookieManager.getInstance().getCookie(INDEX));
    }

    /**
     * Opens the chooser with a callback that stores what the page would receive; item 0 of the
     * dialog is the album and item 1 the camera.
     */
    private AlertDialog chooseFile() {
        shadow.getWebChromeClient().onShowFileChooser(wv, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                uploaded = value;
            }
        }, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void albumPictureReachesPage() throws Exception {
        shadowOf(chooseFile()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(view).getNextStartedActivityForResult();
        File file = File.createTempFile("pick", ".jpg");
        // Stops and restarts the activity before the result arrives and resumes it afterwards, as
        // when returning from the picker.
        controller.pause().stop().restart();
        shadowOf(view).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
        assertArrayEquals(new Uri[]{Uri.fromFile(file)}, uploaded);
    }

    @Test
    public void cameraPictureReachesPage() throws Exception {
        // Robolectric has no media provider to turn a file Uri into a content Uri for targets below 30
        view.getApplicationInfo().targetSdkVersion = 30;
        shadowOf(chooseFile()).clickOnItem(1);
        ShadowActivity.IntentForResult capture = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The result carries no data, so the page must get this EXTRA_OUTPUT Uri; the file is
        // created first so it exists at that path.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(output.getPath()).createNewFile());
        shadowOf(view).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, uploaded);
    }

    @Test
    public void cancelledChooserHandsPageNull() {
        // Cancelling the dialog must hand the page null.
        chooseFile().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(uploaded);
    }
}
