package com.galtebex.tlx10.h2server.h2server;

import java.nio.file.Path;
import java.sql.SQLException;

import org.h2.tools.Server;

/**
 * There is only one server pair per JVM, held in static fields and shared by start and stop.
 */
public class H2ServerService {
    private static Server tcpServer = null;
    private static Server webServer = null;

    /**
     * Starts the H2 database server and web console
     * 
     * @param tcpPort           the TCP Database Port Argument
     * @param webPort           the HTTP Web-Console Port Argument
     * @param executingFolder   the absolute path of the folder to execute the server
     * @throws SQLException if an error occured during execution
     */
    public static void start(int tcpPort, int webPort, String executingFolder) throws SQLException {
        // A repeated start first stops any running servers so their ports are released before
        // rebinding.
        if (tcpServer != null) {
            tcpServer.stop();
        }

        if (webServer != null) {
            webServer.stop();
        }

        // database base directory: .tl folder inside the executing folder
        final String baseDir = Path.of(executingFolder).resolve(".tl").toAbsolutePath().toString();

        // start database server
        tcpServer = Server.createTcpServer("-tcp", "-tcpPort", String.valueOf(tcpPort), "-baseDir", baseDir, "-ifNotExists").start();

        // start web server
        try {
            webServer = Server.createWebServer("-web", "-ifNotExists", "-webPort", String.valueOf(webPort)).start();
        } catch (SQLException e) {
            // A failed web start must not leave the TCP server listening, so it is stopped before
            // the error is rethrown.
            tcpServer.stop();
            throw e;
        }

        System.out.println("server dir: " + executingFolder);
        System.out.println("database dir: " + baseDir);
        System.out.println("TCP Server is now running at " + tcpServer.getURL());
        System.out.println("Web Server is now running at " + webServer.getURL());
    }

    public static void stop() {
        if (tcpServer != null) {
            tcpServer.stop();
        }

        if (webServer != null) {
            webServer.stop();
        }
    }
}
