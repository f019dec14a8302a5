/*
 * Checks HttpPostTask against a JDK HttpServer on a free loopback port. The server records each
 * request body and answers with the value of the status field. post runs the task, waits for its
 * background work, then runs the main looper so the result step logs, and returns the Reporter
 * log. Each test gets a fresh server from the Before and After methods.
 */
package jp.co.dalrizo.fox.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {
    private final List<String> received = new ArrayList<String>();
    private final List<String> reportParams = Arrays.asList("report-1");
    private HttpServer server;
    private int status = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 takes any free port, and url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Read as US-ASCII: a form body is percent-escaped, so the text is exactly the
                // wire form.
                received.add(new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
            // A length of -1 means no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String post(List postParams, String url) throws Exception {
        HttpPostTask task = new HttpPostTask(reportParams, postParams);
        task.execute(url).get();
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("Reporter").toString();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    @Test
    public void postsParamsAsUtf8FormAndReportsSuccessOn200() throws Exception {
        String log = post(Arrays.asList(new BasicNameValuePair("id", "a b"),
                new BasicNameValuePair("msg", "海豹")), url());
        // The space becomes +, and 海豹 becomes its six UTF-8 bytes, each percent-escaped.
        assertEquals(Arrays.asList("id=a+b&msg=%E6%B5%B7%E8%B1%B9"), received);
        assertTrue(log, log.contains("report succeeded"));
    }

    @Test
    public void reportsFailureWithReportParamsOnErrorStatusAndOnNoServer() throws Exception {
        status = 500;
        assertTrue(post(Arrays.asList(new BasicNameValuePair("id", "1")), url()).contains("report failed: [report-1]"));
        // Clears the log so the next check sees only the closed-port attempt.
        ShadowLog.clear();
        // Taken while the server still runs; once it is stopped, nothing listens on that port.
        String closed = url();
        server.stop(0);
        assertTrue(post(Arrays.asList(new BasicNameValuePair("id", "1")), closed).contains("report failed: [report-1]"));
    }

    @Test
    public void sendsAndReportsNothingWithoutPostParams() throws Exception {
        // "[]" means no Reporter line was logged at all.
        assertEquals("[]", post(null, url()));
        assertTrue(received.isEmpty());
    }
}
