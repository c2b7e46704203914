/*
 * Drives the update check against a local HTTP server started as a separate Java process, and
 * against a port where nothing listens. Each check polls the UpdateStatus singleton until its text
 * matches. Each test points the check at its server through a system property; stop clears that
 * property and kills the server process after each test. A further test checks how a version with
 * a suffix but no build number prints and orders.
 */
package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.Version;

import org.junit.After;
import org.junit.Test;

/** The update check against the stand-in server stubs/UpdateServer.java, and its failed state. */
public class UpdateCheckTest {

    private Process stub;

    /**
     * Runs after every test, so the URL property set by one test never reaches the next.
     */
    @After
    public void stop() {
        if (stub != null) {
            stub.destroy();
        }
        System.clearProperty(UpdateFetcher.URL_PROPERTY);
    }

    private static int freePort() throws Exception {
        // Binding port 0 makes the system pick a free port; the socket closes on return, so
        // nothing listens there until the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs one check and waits until the status text is the expected one. */
    private static String check(String expected) throws Exception {
        UpdateStatus status = UpdateStatus.getInstance();
        // Polls for up to 30 seconds in 50 ms steps and returns the last text seen, so a timeout
        // shows in the assertion as the actual text.
        long end = System.currentTimeMillis() + 30000;
        String text = status.getStatusText();
        while (!expected.equals(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            text = status.getStatusText();
        }
        return text;
    }

    @Test
    public void showsTheServedText() throws Exception {
        File text = File.createTempFile("updates", ".txt");
        text.deleteOnExit();
        Files.write(text.toPath(), "Version 9.9.9 is out.\nSee the stand-in.\n".getBytes(StandardCharsets.UTF_8));
        int port = freePort();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Launches the server's source file directly with the running JDK's java, passing the port
        // and the text file to serve; stderr is merged into stdout.
        stub = new ProcessBuilder(java, new File("stubs/UpdateServer.java").getAbsolutePath(),
                String.valueOf(port), text.getAbsolutePath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        // Blocks until the server reports that it has bound the port, so the check never races the
        // server's start.
        assertEquals("listening on " + port, out.readLine());

        System.setProperty(UpdateFetcher.URL_PROPERTY, "http://127.0.0.1:" + port + "/updates.txt");
        assertEquals("Version 9.9.9 is out.\nSee the stand-in.\n", check("Version 9.9.9 is out.\nSee the stand-in.\n"));
    }

    @Test
    public void versionWithSuffixButNoBuildNumber() {
        Version rc = new Version("2.1.0-rc");
        // The missing build number reads as 0, and the comparison places rc after beta1 and before
        // the plain release.
        assertEquals("2.1.0-rc0", rc.toString());
        assertTrue(rc.compareTo("2.1.0-beta1") > 0 && rc.compareTo("2.1.0") < 0);
    }

    @Test
    public void failsWithoutServer() throws Exception {
        // A freshly freed port has no listener, so the connection fails and the status must become
        // the localized failure text.
        System.setProperty(UpdateFetcher.URL_PROPERTY, "http://127.0.0.1:" + freePort() + "/updates.txt");
        String failed = I18n.loadBundle().getString("Update-Status-Failed");
        assertEquals(failed, check(failed));
    }
}
