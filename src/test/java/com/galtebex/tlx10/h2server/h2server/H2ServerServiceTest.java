/*
 * Runs H2ServerService against a temporary folder and checks it from outside. Two free ports are
 * found first, then a table is written and read over JDBC. The test checks that the database file
 * appears under .tl in the given folder and that the web console answers HTTP 200. Calling start
 * again with new ports must close the old TCP listener, and stop must close both current
 * listeners. This relies on the service keeping its running servers in static state between calls.
 */
package com.galtebex.tlx10.h2server.h2server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class H2ServerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Binding port 0 lets the system choose a free port. The socket is closed on return so the
     * service can bind that number.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A failed connect means nothing is listening on the port, and that is how the test checks a
     * server has shut down.
     */
    private static boolean refuses(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @Test
    public void servesDatabaseAndConsoleUntilRestartedOrStopped() throws Exception {
        int tcpPort = freePort();
        int webPort = freePort();
        H2ServerService.start(tcpPort, webPort, folder.getRoot().getAbsolutePath());
        // The database name "sample" in this URL is what produces the sample.mv.db file checked
        // below.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + tcpPort + "/sample", "sa", "")) {
            connection.createStatement().execute("CREATE TABLE item(id INT, name VARCHAR(20))");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO item VALUES (?, ?)");
            for (int id = 1; id <= 2; id++) {
                insert.setInt(1, id);
                insert.setString(2, "item" + id);
                insert.executeUpdate();
            }
            ResultSet rows = connection.createStatement().executeQuery("SELECT name FROM item ORDER BY id");
            assertTrue(rows.next());
            assertEquals("item1", rows.getString(1));
            assertTrue(rows.next());
            assertEquals("item2", rows.getString(1));
            assertFalse(rows.next());
        }
        // This shows that the service uses the .tl subfolder of the given base directory as its
        // database location.
        assertTrue(new File(folder.getRoot(), ".tl/sample.mv.db").isFile());
        HttpURLConnection console = (HttpURLConnection) new URL("http://localhost:" + webPort).openConnection();
        assertEquals(200, console.getResponseCode());

        int newTcpPort = freePort();
        int newWebPort = freePort();
        // Start is called again without stop, so the service itself must shut down the first
        // servers.
        H2ServerService.start(newTcpPort, newWebPort, folder.getRoot().getAbsolutePath());
        assertTrue(refuses(tcpPort));
        assertFalse(refuses(newTcpPort));

        // After stop, both the new TCP port and the new web port must refuse connections.
        H2ServerService.stop();
        assertTrue(refuses(newTcpPort));
        assertTrue(refuses(newWebPort));
    }
}
