package com.galtebex.tlx10.h2server.application;

import static org.junit.Assert.*;

import java.io.File;

import org.h2.tools.Server;
import org.junit.Test;

public class MainTest {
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
        File jar = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertEquals(jar.getParent(), Main.getExecutingFolder(Server.class));
    }
}
