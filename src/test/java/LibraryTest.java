/*
 * Checks the s.tools helpers under Robolectric: MessageBox dialog text, URLUtil calls answered by
 * a local HttpServer through SimpleHttpHandler callbacks, Json conversion to and from
 * ResourceObject, ResourceObject number parsing, and StringUtil's digest, truncation and hex
 * helpers. The network test drives the main looper itself until its handler reports completion.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rallevel.travel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import s.tools.Json;
import s.tools.MessageBox;
import s.tools.ResourceObject;
import s.tools.SimpleHttpHandler;
import s.tools.StringUtil;
import s.tools.URLUtil;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Shows an alert on a fresh activity and returns the message of the newest dialog, which is
     * the one just shown.
     */
    private static String alert(Throwable throwable, String msg) {
        MessageBox.alert(Robolectric.setupActivity(Activity.class), throwable, msg);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void messageBoxAlertsWithTitleIconAndCauseText() {
        assertEquals("请稍后", alert(null, "请稍后"));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("温馨提示", dialog.getTitle().toString());
        assertEquals(R.mipmap.tiplogo, dialog.getIconId());
        // A SocketTimeoutException or UnknownHostException cause, even wrapped, must replace msg
        // with its own fixed text; any other throwable, here with a blank msg, must show its
        // toString.
        assertEquals("网络连接超时，请稍后重试", alert(new RuntimeException(new SocketTimeoutException()), "x"));
        assertEquals("无法连接服务器，请检查网络", alert(new Exception(new UnknownHostException("h")), "x"));
        assertEquals("java.lang.IllegalStateException: bad", alert(new IllegalStateException("bad"), " "));
    }

    /**
     * Records callbacks in arrival order; onFinish marks completion but adds no event.
     */
    private static class Recorder extends SimpleHttpHandler {
        final List<Object> events = new ArrayList<Object>();
        boolean finished;

        @Override
        public void onSuccess(List<ResourceObject> lstData) {
            events.add(lstData);
        }

        @Override
        public void onSuccess(ResourceObject result) {
            events.add(result);
        }

        @Override
        public void onFailure(Throwable throwable, String msg) {
            events.add(throwable);
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /**
         * Idles the main looper up to 200 times, 25 ms apart (about 5 s), so posted callbacks run.
         * It then returns whatever arrived even if onFinish never came, so a timeout fails an
         * assertion instead of hanging.
         */
        List<Object> await() throws InterruptedException {
            for (int i = 0; i < 200 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return events;
        }
    }

    @Test
    public void urlUtilHandsParsedAnswers() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers /rows with rows plus total,
        // /list with resultList, and any other path with one object named by _rs_.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/rows") ? "{\"rows\":[{\"id\":1}],\"total\":1}"
                    : path.equals("/list") ? "{\"resultList\":[{\"id\":2}]}" : "{\"_rs_\":\"trip\",\"id\":3}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String root = "http://localhost:" + server.getAddress().getPort();
        try {
            Recorder rows = new Recorder();
            URLUtil.get(root + "/rows", rows);
            List<Object> events = rows.await();
            // For a rows answer two callbacks are expected: the row list first, then the whole
            // object, whose total is 1.
            assertEquals(1, ((List<ResourceObject>) events.get(0)).get(0).getId());
            assertEquals(1, ((ResourceObject) events.get(1)).getInt("total"));
            Recorder list = new Recorder();
            URLUtil.get(root + "/list", list);
            assertEquals(2, ((List<ResourceObject>) list.await().get(0)).get(0).getId());
            Recorder post = new Recorder();
            // null params must be accepted, and the single object must take its resource name from
            // _rs_.
            URLUtil.post(root + "/trip", null, post);
            assertEquals("trip", ((ResourceObject) post.await().get(0)).getResourceName());
        } finally {
            server.stop(0);
        }
        Recorder failed = new Recorder();
        // The server is stopped by now, so the same request must end in onFailure.
        URLUtil.get(root + "/rows", failed);
        assertTrue(failed.await().get(0) instanceof Throwable);
    }

    @Test
    public void jsonToAndFromResourceObject() {
        ResourceObject trip = Json.fromJson("{\"_rs_\":\"trip\",\"id\":\"7\",\"owner\":{\"name\":\"张三\"},\"tags\":[1,{\"k\":\"v\"},[2]]}");
        assertEquals("trip", trip.getResourceName());
        // The id arrives as the string "7" and still reads as 7; a nested object without _rs_ is
        // named _R.
        assertEquals(7, trip.getId());
        assertEquals("_R", ((ResourceObject) trip.get("owner")).getResourceName());
        List<?> tags = (List<?>) trip.get("tags");
        // Of [1, {k:v}, [2]] two entries must remain, with the object at index 1, so the nested
        // array is the one dropped.
        assertEquals(2, tags.size());
        assertEquals("v", ((ResourceObject) tags.get(1)).getString("k"));
        assertEquals(trip, Json.fromJson(Json.toJson(trip)));
        // Malformed input must give null rather than throw.
        assertNull(Json.fromJson("{oops"));
    }

    @Test
    public void resourceObjectNumbersDefaultToZero() {
        ResourceObject object = new ResourceObject("r");
        object.set("n", "x1");
        // A missing id and a non-numeric value both read as 0, while the string "12" parses to 12.
        assertEquals(0, object.getId());
        assertEquals(0, object.getInt("n"));
        object.set("id", "12");
        assertEquals(12, object.getId());
    }

    @Test
    public void stringUtilDigestsAndHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMD5("abc"));
        assertEquals("ab中", StringUtil.substring4byte("ab中d", 4));
        assertEquals("ab中d", StringUtil.substring4byte("ab中d", 5));
        byte[] bytes = {0x01, (byte) 0xAB};
        // Each byte becomes two upper-case digits, so 0x01 gives 01; the Convert variant walks the
        // bytes in reverse, giving AB01.
        assertEquals("01AB", StringUtil.byteArrayToHexString(bytes));
        assertEquals("AB01", StringUtil.byteArrayToHexStringConvert(bytes));
    }
}
