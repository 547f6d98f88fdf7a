/*
 * Checks the link API on a free local port, first with no server listening and then against the
 * class's own test server, and checks that log lines build up until cleared.
 */
package cn.ay.clinkapi;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class ClinkApiTest {
    private final Api api = new Api();
    private final ApiTest apiTest = new ApiTest();

    @Test
    public void linkExchangesDataWithTestServer() throws Exception {
        int port;
        // Asks the system for a free port, then releases it so nothing listens there and the first
        // link attempt is expected to fail with -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals(-1, apiTest.link("127.0.0.1", port));
        assertFalse(apiTest.getLastErrMsg().isEmpty());
        assertEquals(0, apiTest.startTestServer(port));
        assertEquals(0, apiTest.link("127.0.0.1", port));
        assertTrue(apiTest.ping() >= 0);
        int sent = apiTest.sendData();
        assertTrue(sent > 0);
        assertEquals(sent, apiTest.recvData());
        assertEquals(0, apiTest.closeLink());
        assertEquals(0, api.start("127.0.0.1:" + port));
        assertEquals(0, api.stop());
    }

    @Test
    public void logKeepsLinesUntilCleared() {
        apiTest.addLog("first");
        apiTest.addLog("second");
        assertEquals("first\nsecond\n", apiTest.getLog());
        assertEquals(0, apiTest.clearLog());
        assertTrue(apiTest.emptyLog());
    }
}
