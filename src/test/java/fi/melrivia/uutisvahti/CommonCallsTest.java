/*
 * Runs OkHttpRequester against a local MockWebServer: a 200 comes back as HttpOk, a 404 as
 * HttpError with its body, and a refused connection as ApiFailure. It then checks that IsoDates
 * writes UTC with milliseconds and reads numeric offsets.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.melrivia.uutisvahti.common.ApiFailure;
import fi.melrivia.uutisvahti.common.HttpError;
import fi.melrivia.uutisvahti.common.HttpOk;
import fi.melrivia.uutisvahti.common.IsoDates;
import fi.melrivia.uutisvahti.common.OkHttpRequester;

import java.net.InetAddress;
import java.time.Instant;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class CommonCallsTest {
    @Test
    public void requesterGivesOkErrorOrFailure() throws Exception {
        OkHttpRequester requester = new OkHttpRequester();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("ei"));
        // Port 0 lets the system choose a free port on the loopback address.
        server.start(InetAddress.getLoopbackAddress(), 0);
        String url = server.url("/api").toString();

        assertEquals(new HttpOk(200, "{\"ok\":true}"), requester.post(url, "{}"));
        // Requests are taken in the order they arrived, so this is the POST above.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(new HttpError(404, "ei"), requester.put(url, "{}"));
        assertEquals("PUT", server.takeRequest().getMethod());

        server.shutdown();
        // After shutdown the connection is refused with an IOException, so the result is
        // ApiFailure rather than a thrown error.
        assertTrue(requester.post(url, "{}") instanceof ApiFailure);
    }

    @Test
    public void isoDatesWriteUtcAndReadOffsets() {
        // 123456789 ms is one day plus 37056789 ms, which is 10 h 17 min 36.789 s past midnight
        // UTC.
        assertEquals("1970-01-02T10:17:36.789Z", IsoDates.format(new Date(123456789L)));
        assertTrue(IsoDates.now().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        // 07:30 at +0200 is 05:30 UTC, and the offset is written without a colon.
        assertEquals(Date.from(Instant.parse("2026-12-15T05:30:00Z")), IsoDates.parse("2026-12-15T07:30:00+0200"));
        assertNull(IsoDates.parse("eilen"));
    }
}
