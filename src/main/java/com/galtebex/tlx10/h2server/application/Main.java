/*
 * Reads a database port and a web-console port from the command line, works out the folder the
 * program runs from, and passes all three to H2ServerService.start. validatePort turns unparsable
 * text into -1, which main rejects. getExecutingFolder finds the class's own .class resource and
 * derives a folder from its path. A SQLException during startup is printed, not rethrown.
 */
package com.galtebex.tlx10.h2server.application;

import com.galtebex.tlx10.h2server.h2server.H2ServerService;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;

public class Main {
    public static void main(String[] args) throws URISyntaxException {
        if (args.length < 2) {
            throw new IllegalArgumentException("Invalid arguments");
        }
        int databaseServerPort = validatePort(args[0]);
        // -1 is the sentinel validatePort returns on a parse failure, so a literal "-1" argument
        // is rejected here too.
        if (databaseServerPort == -1) {
            throw new IllegalArgumentException("Error: First argument (Database Port) is not a number");
        }
        int webConsolePort = validatePort(args[1]);
        if (webConsolePort == -1) {
            throw new IllegalArgumentException("Error: Second argument (Web Console Port) is not a number");
        }
        try {
            H2ServerService.start(databaseServerPort, webConsolePort, getExecutingFolder(Main.class));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the folder the executed code (jar file or main class) resides.
     * 
     * @param executingClass the main class of the project
     * @return the absolute path to the executing folder of the project
     * @throws URISyntaxException when an URL couldn't be parsed
     */
    public static String getExecutingFolder(Class<?> executingClass) throws URISyntaxException {
        String rawName = executingClass.getName();
        int idx = rawName.lastIndexOf('.');
        // For com.x.Main this yields "Main.class", which getResource resolves relative to the
        // class's own package.
        String classFileName = (idx == -1 ? rawName : rawName.substring(idx + 1)) + ".class";
        URL resource = executingClass.getResource(classFileName);

        String fullPath = resource.toURI().getSchemeSpecificPart();
        File executingFolder;
        // Matches a class inside a jar, e.g. "file:/opt/app/h2.jar!/com/x/Main.class"; group 1
        // keeps "/opt/app/h2.jar!/", whose parent is "/opt/app".
        String regex = "file:(.*\\/.*.jar!\\/)(.*)";
        if (fullPath.matches(regex)) {
            fullPath = fullPath.replaceAll(regex, "$1");
            executingFolder = new File(fullPath).getParentFile();
        } else if (fullPath.contains("H2Server")) {
            // Cuts the path after the first "H2Server", e.g.
            // "/home/u/H2Server/target/classes/com/x/" becomes "/home/u/H2Server".
            fullPath = fullPath.substring(0, fullPath.indexOf("H2Server") + "H2Server".length());
            executingFolder = new File(fullPath);
        } else {
            fullPath = System.getProperty("user.dir");
            executingFolder = new File(fullPath);
        }

        return executingFolder.getAbsolutePath();
    }

    private static int validatePort(String arg) {
        try {
            return Integer.parseInt(arg);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            System.out.println("Argument is not a number");
            return -1;
        }
    }
}
