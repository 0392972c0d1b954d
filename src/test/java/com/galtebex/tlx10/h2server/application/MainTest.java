/*
 * Checks how Main rejects bad port arguments and how it finds the folder that a class's jar was
 * loaded from. The failure helper runs Main.main and turns an IllegalArgumentException into its
 * message. The second test copies the H2 jar into a folder with an awkward name and loads Server
 * through a separate loader.
 */
package com.galtebex.tlx10.h2server.application;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.h2.tools.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns null when main finishes normally; any other exception type reaches the test and
     * fails it.
     */
    private static String failure(String... args) throws Exception {
        try {
            Main.main(args);
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void rejectsMissingOrNonNumericPorts() throws Exception {
        assertEquals("Invalid arguments", failure());
        assertEquals("Error: First argument (Database Port) is not a number", failure("db", "8082"));
        assertEquals("Error: Second argument (Web Console Port) is not a number", failure("9092", "web"));
    }

    @Test
    public void executingFolderOfJarIsItsFolder() throws Exception {
        Path jar = Path.of(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The space and brackets make the name differ from its URL form, so a still-encoded path
        // would not equal lib.toString().
        Path lib = folder.newFolder("lib [2]").toPath();
        Path copy = Files.copy(jar, lib.resolve("h2.jar"));
        // A null parent stops delegation to the test classpath, so Server is loaded from the
        // copied jar in lib.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { copy.toUri().toURL() }, null)) {
            assertEquals(lib.toString(), Main.getExecutingFolder(loader.loadClass(Server.class.getName())));
        }
    }
}
