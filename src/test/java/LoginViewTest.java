/*
 * Exercises the login screen under Robolectric against the local travel server, which is started
 * once for the class on port 18080. Each login calls onLogin on the page's "app" JavaScript
 * bridge, as the page would. The tests then check the "travel" preferences, the alert text, the
 * next started activity and the shared Member's cookie.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.rallevel.travel.R;
import com.rallevel.travel.service.GlobalObject;
import com.rallevel.travel.view.LoginView;
import com.rallevel.travel.view.MenuView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // goodLoginOpensMenu and savedAccountLogsInAtStart pass only if this accounts file gives
        // zhangsan the password 123456 and lisi the password abc123. The fixed port makes startup
        // fail if 18080 is taken.
        server = TravelServer.start("stubs/server/accounts.properties");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("travel", Context.MODE_PRIVATE);
    }

    private static LoginView login(String account, String pw) throws Exception {
        LoginView view = Robolectric.setupActivity(LoginView.class);
        // The X5 WebView's getView is cast to the platform WebView so Robolectric's shadow can
        // return the registered bridge.
        Object app = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) view.findViewById(R.id.wv)).getView())
                .getJavascriptInterface("app");
        Method onLogin = app.getClass().getMethod("onLogin", String.class, String.class);
        // setAccessible lets invoke work even when the bridge's class is not public.
        onLogin.setAccessible(true);
        onLogin.invoke(app, account, pw);
        return view;
    }

    private static String alerted() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startShowsLoginPage() {
        LoginView view = Robolectric.setupActivity(LoginView.class);
        WebView wv = (WebView) ((com.tencent.smtt.sdk.WebView) view.findViewById(R.id.wv)).getView();
        ShadowWebView shadow = shadowOf(wv);
        assertEquals("file:///android_asset/login.html", shadow.getLastLoadedUrl());
        // Checks for exactly " TravelApp" here, while MenuViewTest only checks the suffix.
        assertEquals(" TravelApp", wv.getSettings().getUserAgentString());
        assertNotNull(shadow.getJavascriptInterface("app"));
        View bar = view.findViewById(R.id.wvProBar);
        // Progress below 100 must show the bar, and 100 must hide it.
        shadow.getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void goodLoginOpensMenu() throws Exception {
        // The assertions follow invoke directly, so the login must be complete by the time onLogin
        // returns.
        LoginView view = login("zhangsan", "123456");
        assertEquals("zhangsan", prefs().getString("caller", null));
        assertEquals("123456", prefs().getString("password", null));
        assertEquals(MenuView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
        assertTrue(GlobalObject.getInstance().getMember().getCookieStr().startsWith("SESSIONID="));
    }

    @Test
    public void wrongPasswordAlertsServerMessage() throws Exception {
        LoginView view = login("zhangsan", "bad");
        // The page must show the server's own message, keep the account and store no password.
        assertEquals("账号或密码错误", alerted());
        assertEquals("zhangsan", prefs().getString("caller", null));
        assertNull(prefs().getString("password", null));
        assertNull(shadowOf(view).getNextStartedActivity());
        assertFalse(view.isFinishing());
    }

    @Test
    public void emptyAccountOrPasswordPostsNothing() throws Exception {
        // A blank account counts as empty; the final caller check relies on each test starting
        // with no saved account.
        login(" ", "123456");
        assertEquals("账号不能为空，请输入账号", alerted());
        login("zhangsan", "");
        assertEquals("密码不能为空，请输入密码", alerted());
        assertNull(prefs().getString("caller", null));
    }

    @Test
    public void savedAccountLogsInAtStart() throws Exception {
        prefs().edit().putString("caller", "lisi").putString("password", "abc123").commit();
        LoginView view = Robolectric.setupActivity(LoginView.class);
        // Polls up to 100 times, 50 ms apart (about 5 s), because this login, started by creation,
        // is awaited rather than expected at once.
        for (int i = 0; i < 100 && !view.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertEquals(MenuView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }
}
