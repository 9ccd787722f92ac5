/*
 * Checks that a user agent and a command-line switch set before the first browser exists take
 * effect. A local HTTP server records the User-Agent header of the page request, and the page's
 * navigator.userAgent is read back. The debugging port switch must appear in
 * getRemoteDebuggingURL. The switches are cleared once the class is done.
 */
package com.teamdev.jxbrowser.chromium;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * The user agent and switches reach the engine, which reads them when it starts: this class
 * needs a JVM of its own (the build runs each test class in a fresh one).
 */
public class EngineSwitchesTest {

    @BeforeClass
    public static void setSwitches() {
        BrowserPreferences.setUserAgent("SwitchesTest/1.0");
        // Port 9333 is also the value the test expects back from getRemoteDebuggingURL, so change
        // both together.
        BrowserPreferences.setChromiumSwitches("--remote-debugging-port=9333");
    }

    @AfterClass
    public static void clearSwitches() {
        BrowserPreferences.setChromiumSwitches();
    }

    @Test
    public void userAgentReachesRequestsAndPortGivesDebuggingURL() throws Exception {
        final AtomicReference<String> userAgent = new AtomicReference<String>();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built; backlog 0 asks for the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The handler runs on a server thread, so the header reaches the test thread
                // through the AtomicReference; only the last request's value is kept.
                userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
                // Length -1 means no response body, so the exchange can be closed straight away.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        final Browser browser = Browsers.create();
        try {
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // loadURL runs inside loadAndWait, so the assertions run only after the load completes
            // and the handler has stored the header.
            Browsers.loadAndWait(browser, new Runnable() {
                public void run() {
                    browser.loadURL(url);
                }
            });
            assertEquals("SwitchesTest/1.0", userAgent.get());
            assertEquals("SwitchesTest/1.0",
                    browser.executeJavaScriptAndReturnValue("navigator.userAgent").getString());
            assertEquals("http://127.0.0.1:9333", browser.getRemoteDebuggingURL());
        } finally {
            // The browser and the server are both stopped here even when an assertion fails.
            browser.dispose();
            server.stop(0);
        }
    }
}
