package com.teamdev.jxbrowser.chromium;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/**
 * The licence check runs once per JVM, when BrowserFactory.create() first touches the browser
 * manager, and a refusal leaves that manager unusable. So the refusal is tried in a JVM of its
 * own, with its trial record in storages of its own (working directory and preferences root in
 * a temporary folder), which leaves the record of this JVM's tests alone.
 */
public class CreateLicenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void endedTrialRefusesCreate() throws Exception {
        File dir = folder.getRoot();
        // The child runs main() below, with its own preferences root and working directory, so its
        // trial record goes there.
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"), "-Duser.country=US",
                "-Dos.arch=amd64",
                CreateLicenceTest.class.getName()).directory(dir).redirectErrorStream(true).start();
        // The "\\A" delimiter reads the whole output as one token. Reading before waitFor keeps
        // the child from blocking on a full pipe.
        String output = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next()
                .trim();
        process.waitFor();
        // Only the last line decides the result; the full output is the failure message.
        assertEquals(output, "refused", output.substring(output.lastIndexOf('\n') + 1).trim());
    }

    /**
     * Writes a trial record that ended yesterday and tries to create a browser.
     */
    public static void main(String[] args) {
        System.setProperty("java.specification.version", "1.8");
        new CookieManager(new Cookie2(ProductInfo.getName(), ProductInfo.getVersion(),
                new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000)));
        try {
            Browsers.create().dispose();
            System.out.println("created");
        } catch (Throwable e) {
            // Create may wrap the refusal, so the root cause is tested.
            while (e.getCause() != null) {
                e = e.getCause();
            }
            System.out.println(e);
            System.out.println(e instanceof BrowserException
                    && e.getMessage().contains("trial period") ? "refused" : "failed");
        }
        // The exit code is always 0; the outcome is carried only by the last printed line.
        System.exit(0);
    }
}
