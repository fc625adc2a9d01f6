/*
 * Robolectric test that points NetworkUtil at a local HTTP server, which answers geocoder requests
 * with an error status. It runs a TGeoDecode search and waits for the return code that its
 * listener gets.
 */
package garralin.tdtlibrary.util.tdt;

import static org.junit.Assert.assertNotEquals;

import com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil;
import com.sun.net.httpserver.HttpServer;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Tianditu reverse geocoding (TDTGeoDecodeUtil's decode): what its listener is told.
 */
@RunWith(RobolectricTestRunner.class)
public class TGeoDecodeTest {

    @Test
    public void aGeocoderThatAnswersWithAnErrorStatusIsReportedAsAFailure() throws Exception {
        // a geocoder that refuses the request, as Tianditu does with a wrong key
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply is HTTP 200 with status "1" in the body, so the failure can only be seen in
        // the JSON, not in the HTTP code.
        server.createContext("/geocoder", exchange -> {
            byte[] body = "{\"status\":\"1\",\"msg\":\"key error\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        NetworkUtil.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        // Integer.MIN_VALUE marks that the listener has not been called; waitFor polls for a
        // change for up to 30 s.
        final AtomicInteger ret = new AtomicInteger(Integer.MIN_VALUE);
        try {
            new TGeoDecode(new TGeoDecode.OnGeoResultListener() {
                @Override
                public void onGeoDecodeResult(TGeoAddress addr, int iRet) {
                    ret.set(iRet);
                }
            }).search(0, new GeoPoint(29560000, 106550000));
            WorkmateTestUtil.waitFor("the geocoding result", () -> ret.get() != Integer.MIN_VALUE, 30000);
        } finally {
            // Restoring the base URL from the tdt.baseUrl system property keeps later tests on
            // their usual server even if the wait fails.
            NetworkUtil.setBaseUrl(System.getProperty("tdt.baseUrl"));
            server.stop(0);
        }
        // Any non-zero code passes; the test does not fix which one.
        assertNotEquals("a refused request is no success", 0, ret.get());
    }
}
