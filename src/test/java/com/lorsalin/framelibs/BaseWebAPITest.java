/*
 * Drives BaseWebAPI's GET, form POST, multipart upload and download calls against an in-process
 * HttpServer on a free loopback port. It then checks what the server received and which
 * APIResponse callbacks ran. Before each test a new server starts; its handler stores the last
 * request in request and picks a reply by path. Callbacks append to events, tagged when they run
 * off the main looper, and each test waits for the finish entry before asserting. events is
 * cleared between calls inside a test, because the list lives as long as the test.
 */
package com.lorsalin.framelibs;

import static com.ralteto.HjzLsd.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;

import com.lorsalin.framelibs.Global.AbstractClass.APIResponse;
import com.lorsalin.framelibs.Global.AbstractClass.BaseGlobal;
import com.lorsalin.framelibs.Global.Other.BaseWebAPI;
import com.ralteto.HjzLsd.Entity.PushMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** BaseWebAPI and APIResponse against a loopback server the test starts on a free port. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebAPITest {
    /**
     * The 200 000 bytes served for /file. startServer fills them with the low byte of each index,
     * so index 200 holds (byte) 200, which is -56.
     */
    private static final byte[] FILE = new byte[200000];

    private HttpServer server;
    private String base;
    private final BaseWebAPI api = new BaseWebAPI();
    private final Context context = RuntimeEnvironment.getApplication();
    /** Callbacks in the order they ran; "!main" is added when one ran off the main thread. */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    /** The last request: method, raw query, content type, body. */
    private volatile String[] request;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < FILE.length; i++)
            FILE[i] = (byte) i;
        // Port 0 lets the OS choose a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // The request is written before the reply goes out, so a test that has waited for
            // finish sees this call's request. readAllBytes drains the body even for a GET.
            request = new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
            String path = exchange.getRequestURI().getPath();
            // The path chooses the JSON: /list puts an array in data, /object an object, and /fail
            // sets success to false. Any other path, /broken included, gets a plain string in
            // data.
            byte[] body = ("/list".equals(path) ? "{\"success\":true,\"data\":[{\"id\":\"1\",\"message\":\"a\"},{\"id\":\"2\",\"message\":\"b\"}]}"
                    : "/object".equals(path) ? "{\"success\":true,\"data\":{\"id\":\"7\",\"message\":\"m\",\"createDate\":\"1433124000000\"}}"
                    : "/fail".equals(path) ? "{\"success\":false,\"msg\":\"loginName_or_password_wrong\"}"
                    : "{\"success\":true,\"data\":\"share_success\"}").getBytes(StandardCharsets.UTF_8);
            if ("/file".equals(path))
                body = FILE;
            // /broken sends the default string body with status 500, so the client sees a
            // well-formed body behind an error code.
            exchange.sendResponseHeaders("/broken".equals(path) ? 500 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once; the next test gets a new server and port.
        server.stop(0);
    }

    private void log(Object event) {
        // On a worker thread without a looper, myLooper is null and never equals the main looper,
        // so the entry gets the "!main " prefix. Equality checks against untagged lists therefore
        // also prove that the callbacks ran on the main thread.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "!main " + event);
    }

    /** A String callback that logs every callback it gets. */
    private APIResponse<String> strings() {
        return new APIResponse<String>(context) {
            @Override
            public void onSuccess(String s) {
                log("success " + s);
            }

            @Override
            public void onFailure(String message) {
                log("failure " + message);
            }

            @Override
            public void onProgress(int current, int total) {
                // Logged as "current/total". The download test parses the part before the slash as
                // a percent.
                log(current + "/" + total);
            }

            @Override
            public void onFinish() {
                log("finish");
            }
        };
    }

    private void waitFinish() {
        // Either tag ends the wait, so a callback that ran off the main thread cannot hang the
        // test; it is caught later, when events is compared.
        waitFor(() -> events.contains("finish") || events.contains("!main finish"));
    }

    @Test
    public void getJoinsParametersWithQuestionMarkOrAmpersand() {
        // LinkedHashMap keeps insertion order, and the expected query string depends on that
        // order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "login");
        params.put("name", "张 三");
        api.getGetEntity(base + "/api", params, strings());
        waitFinish();
        assertEquals("GET", request[0]);
        // This is form encoding: the space becomes + rather than %20, and 张 becomes its UTF-8
        // bytes E5 BC A0.
        assertEquals("action=login&name=%E5%BC%A0+%E4%B8%89", request[1]);
        assertEquals(List.of("success share_success", "finish"), events);

        events.clear();
        api.getGetEntity(base + "/api?r=1", params, strings());
        waitFinish();
        // A URL that already has a query gets & instead of a second ?, and the parameters follow
        // r=1.
        assertEquals("r=1&action=login&name=%E5%BC%A0+%E4%B8%89", request[1]);

        events.clear();
        api.getGetEntity(base + "/api", null, strings());
        waitFinish();
        // null parameters add no ? at all, so getRawQuery returns null.
        assertEquals(null, request[1]);
    }

    @Test
    public void postSendsFormAndMultipartSendsParts() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "edit");
        params.put("photo", "a+b=");
        api.getPostEntity(base + "/api", params, strings());
        waitFinish();
        assertEquals("POST", request[0]);
        assertTrue(request[2].startsWith("application/x-www-form-urlencoded"));
        // + and = inside a value are escaped as %2B and %3D, so the server does not read them as a
        // space or as a pair separator.
        assertEquals("action=edit&photo=a%2Bb%3D", request[3]);

        events.clear();
        File file = new File(context.getCacheDir(), "note.txt");
        // The file is UTF-8 text, so the expected body can be compared as a UTF-8 string.
        Files.write(file.toPath(), "内容".getBytes(StandardCharsets.UTF_8));
        api.getPostFile(base + "/upload", Collections.singletonMap("pid", "9"),
                Collections.singletonMap("f1", file.getPath()), strings(), new Point(480, 800));
        waitFinish();
        // The client chooses the boundary, so the test reads it back from Content-Type; 9 is the
        // length of "boundary=".
        String boundary = request[2].substring(request[2].indexOf("boundary=") + 9);
        assertTrue(request[2].startsWith("multipart/form-data"));
        // Expected layout: plain fields first, then each file part named by its map key, with the
        // file name and text/plain. Every part ends with CRLF, and the closing boundary is
        // followed by --.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pid\"\r\n\r\n9\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n内容\r\n--" + boundary + "--\r\n", request[3]);
        // Upload progress is in percent and ends at 100/100, just before success and finish. The
        // earlier progress entries are not checked.
        assertEquals("100/100", events.get(events.size() - 3));
        assertEquals(List.of("success share_success", "finish"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void downloadReportsProgressThenZeroAndDropsTemporarySuffix() throws Exception {
        // The download target carries the BaseGlobal.MT suffix. After the download, the data must
        // sit under the name without it, and the suffixed file must be gone.
        File file = new File(context.getCacheDir(), "app.apk" + BaseGlobal.MT);
        api.getLoadingFile(file, base + "/file", strings());
        waitFinish();
        assertArrayEquals(FILE, Files.readAllBytes(new File(context.getCacheDir(), "app.apk").toPath()));
        assertFalse(file.exists());
        int last = 0;
        // Every entry before success and finish must be a percent out of 100 and must rise
        // strictly. For example, 12/100 followed by 12/100 fails.
        for (Object event : events.subList(0, events.size() - 2)) {
            int percent = Integer.parseInt(((String) event).split("/")[0]);
            assertTrue(event + " after " + last, percent > last && ((String) event).endsWith("/100"));
            last = percent;
        }
        assertEquals(100, last);
        // A finished download calls onSuccess with 0.
        assertEquals(List.of("success 0", "finish"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void dataIsParsedIntoListObjectOrString() {
        List<Object> results = new ArrayList<>();
        // The type argument decides how data is parsed: List<PushMessage> reads an array and
        // PushMessage an object. String keeps the raw JSON text of the array.
        api.getGetEntity(base + "/list", null, new APIResponse<List<PushMessage>>(context) {
            @Override
            public void onSuccess(List<PushMessage> list) {
                // Takes the first item's id and the second item's message, so the expected entry
                // is "1b".
                results.add(list.get(0).getId() + list.get(1).getMessage());
            }
        });
        api.getGetEntity(base + "/object", null, new APIResponse<PushMessage>(context) {
            @Override
            public void onSuccess(PushMessage message) {
                results.add(message.getId() + message.getCreateDate());
            }
        });
        api.getGetEntity(base + "/list", null, new APIResponse<String>(context) {
            @Override
            public void onSuccess(String s) {
                results.add(s);
            }
        });
        // The three replies may arrive in any order, which is why the check below uses
        // containsAll.
        waitFor(() -> results.size() == 3);
        assertTrue(results.toString(), results.containsAll(List.of("1b", "71433124000000",
                "[{\"id\":\"1\",\"message\":\"a\"},{\"id\":\"2\",\"message\":\"b\"}]")));
    }

    @Test
    public void failuresReachOnFailureThenOnFinishOnTheMainThread() throws Exception {
        api.getPostEntity(base + "/fail", null, strings());
        waitFinish();
        // With success false, onFailure gets the whole response body, not only msg.
        assertEquals(List.of("failure {\"success\":false,\"msg\":\"loginName_or_password_wrong\"}", "finish"), events);

        events.clear();
        api.getGetEntity(base + "/broken", null, strings());
        waitFinish();
        // A 500 status yields the networkDataFailure string resource instead of the body.
        assertEquals(List.of("failure " + context.getString(R.string.networkDataFailure), "finish"), events);

        events.clear();
        int port;
        // Binding port 0 and then closing the socket leaves a port that was just free and now has
        // no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        api.getGetEntity("http://127.0.0.1:" + port + "/api", null, strings());
        waitFinish();
        // A refused connection maps to the networkDisabled string resource.
        assertEquals(List.of("failure " + context.getString(R.string.networkDisabled), "finish"), events);
    }
}
