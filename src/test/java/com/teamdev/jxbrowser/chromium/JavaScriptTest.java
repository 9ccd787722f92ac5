/*
 * Exercises the JavaScript bridge of a Browser. Scripts run in the page and in a child frame and
 * return typed JSValue results. Java BrowserFunctions are called from page scripts, one of them
 * calling back into the page, and console messages reach a ConsoleListener. The dialog handler
 * answers alert, confirm, prompt and beforeunload. Each test gets a fresh browser in @Before,
 * which @After disposes, so page state does not carry over.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JavaScriptTest {

    private Browser browser;

    @Before
    public void createBrowser() {
        browser = Browsers.create();
    }

    @After
    public void disposeBrowser() {
        browser.dispose();
    }

    @Test
    public void runsScriptsInThePageScope() throws Exception {
        Browsers.loadHTMLAndWait(browser,
                "<html><body><script>var n = 40; function add(a) { return n + a; }</script></body></html>");
        // Assigning the page's global n from Java changes what add sees, so add(2) gives 52
        // instead of 42.
        browser.executeJavaScript("n = 50");
        assertEquals(52, browser.executeJavaScriptAndReturnValue("add(2)").getNumber(), 0);
        assertEquals("ab", browser.executeJavaScriptAndReturnValue("'a' + 'b'").getString());
        assertTrue(browser.executeJavaScriptAndReturnValue("n > 1").getBoolean());
        assertTrue(browser.executeJavaScriptAndReturnValue("null").isNull());
        assertTrue(browser.executeJavaScriptAndReturnValue("undefined").isUndefined());
        assertTrue(browser.executeJavaScriptAndReturnValue("[n]").isObject());
        try {
            // A script that throws comes back as IllegalArgumentException, and its message names
            // the JavaScript error type.
            browser.executeJavaScriptAndReturnValue("missing()");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ReferenceError"));
        }
    }

    @Test
    public void runsScriptsInAFrameScope() throws Exception {
        Browsers.loadHTMLAndWait(browser,
                "<html><body><iframe srcdoc=\"<script>var inner = 7;</script>\"></iframe></body></html>");
        // Takes the first id from getFramesIds and expects it to be the iframe's; the page has
        // only that one child frame.
        long frame = browser.getFramesIds().iterator().next();
        browser.executeJavaScript(frame, "inner++");
        // inner starts at 7 and the increment makes it 8, so the frame scope yields 16, while the
        // main page has no inner at all.
        assertEquals(16, browser.executeJavaScriptAndReturnValue(frame, "inner * 2").getNumber(), 0);
        assertEquals("undefined", browser.executeJavaScriptAndReturnValue("typeof inner").getString());
    }

    @Test(timeout = 60000)
    public void callsJavaFunctions() throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        browser.registerFunction("sum", new BrowserFunction() {
            public JSValue invoke(JSValue... args) {
                // Records how each argument type arrives: the number 1 prints as 1.0, true passes
                // isTrue and the null argument passes isNull.
                calls.add(args[0].getNumber() + " " + args[1].getString() + " " + args[2].isTrue()
                          + " " + args[3].isNull());
                // Returns 1 plus the string's length, which is 3 for h, é and the semicolon, so r
                // is 4; this also shows the non-ASCII character arrived intact.
                return JSValue.create(args[0].getNumber() + args[1].getString().length());
            }
        });
        browser.registerFunction("fail", new BrowserFunction() {
            public JSValue invoke(JSValue... args) {
                // A Java exception reaches the page as a JavaScript error whose message is the
                // exception's message.
                throw new IllegalStateException("boom");
            }
        });
        // Both functions are registered before the load because the page calls sum while it is
        // being parsed.
        Browsers.loadHTMLAndWait(browser,
                "<html><body><script>var r = sum(1, 'h\u00e9;', true, null);</script></body></html>");
        assertEquals("1.0 h\u00e9; true true", calls.get(0));
        assertEquals(4, browser.executeJavaScriptAndReturnValue("r").getNumber(), 0);
        assertEquals("boom", browser.executeJavaScriptAndReturnValue(
                "try { fail(); 'no error'; } catch (e) { e.message; }").getString());
    }

    @Test(timeout = 60000)
    public void clickedButtonCallsJavaThatCallsBack() throws Exception {
        final List<String> said = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch calledBack = new CountDownLatch(1);
        browser.registerFunction("say", new BrowserFunction() {
            public JSValue invoke(JSValue... args) {
                said.add(args[0].getString() + " " + args[1].getNumber() + " " + args[2].isObject());
                // Calls into the page while the page is still waiting for this call to return; the
                // latch tells the test thread once it is done.
                JSValue value = browser.executeJavaScriptAndReturnValue(
                        "sendMessage('callback', 'Hello from Java!');");
                calledBack.countDown();
                return value;
            }
        });
        Browsers.loadHTMLAndWait(browser, "<title>Page</title><script>"
                + "function callback(msg) { document.getElementById('msgField').innerText = msg; }"
                + "function invokeSay() { sendMessage('say', document.title, 0, ['last', 'param']); }"
                + "</script><button type='button' onclick='invokeSay()'>Say!</button>"
                + "<span id='msgField'></span>");
        DOMElement field = browser.getDocument().getElementById("msgField");
        // The test keeps off the browser while the page waits for the Java function.
        browser.getDocument().getElementsByTagName("button").get(0).click();
        // The latch wait is bounded at 20 seconds, inside the test's 60-second timeout.
        assertTrue(calledBack.await(20, TimeUnit.SECONDS));
        assertEquals("Hello from Java!", field.getInnerHTML());
        // args[1] is the number 0, printed as 0.0, and the array argument counts as an object.
        assertEquals("[Page 0.0 true]", said.toString());
    }

    @Test
    public void reportsConsoleMessages() throws Exception {
        final List<ConsoleEvent> events = Collections.synchronizedList(new ArrayList<ConsoleEvent>());
        // Three events are expected: the log, the warning and the error from the undefined call.
        final CountDownLatch latch = new CountDownLatch(3);
        browser.addConsoleListener(new ConsoleListener() {
            public void onMessage(ConsoleEvent event) {
                events.add(event);
                latch.countDown();
            }
        });
        Browsers.loadHTMLAndWait(browser, "<html><body>\n<script>\nconsole.log('a', 1);\n"
                + "console.warn('w');\nundefinedCall();\n</script></body></html>");
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(ConsoleEvent.Level.LOG, events.get(0).getLevel());
        assertEquals("a 1", events.get(0).getMessage());
        assertEquals(3, events.get(0).getLineNumber());
        // Markup loaded with loadHTMLAndWait reports about:blank as its source.
        assertEquals("about:blank", events.get(0).getSourceId());
        assertEquals(ConsoleEvent.Level.WARNING, events.get(1).getLevel());
        assertEquals(ConsoleEvent.Level.ERROR, events.get(2).getLevel());
        assertEquals(5, events.get(2).getLineNumber());
        assertTrue(events.get(2).getMessage().contains("undefinedCall"));
    }

    @Test
    public void asksTheDialogHandler() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // SilentDialogHandler answers any dialog kind not overridden here.
        browser.setDialogHandler(new SilentDialogHandler() {
            @Override
            public void onAlert(DialogParams params) {
                seen.add(params.getMessage());
            }

            @Override
            public CloseStatus onConfirmation(DialogParams params) {
                return CloseStatus.CANCEL;
            }

            @Override
            public CloseStatus onPrompt(PromptDialogParams params) {
                // Appends to the default text, so prompt('name', 'bob') returns bob!.
                params.setPromptText(params.getPromptText() + "!");
                return CloseStatus.OK;
            }

            @Override
            public CloseStatus onBeforeUnload(UnloadDialogParams params) {
                seen.add(params.getMessage());
                // Cancelling beforeunload keeps the current page, so the later loadURL does not
                // navigate away.
                return CloseStatus.CANCEL;
            }
        });
        Browsers.loadHTMLAndWait(browser,
                "<html><body><script>onbeforeunload = function () { return 'Stay'; };</script></body></html>");
        // onConfirmation cancels, so confirm returns false, and concatenation turns it into the
        // text false.
        assertEquals("false:bob!", browser.executeJavaScriptAndReturnValue(
                "alert('hi'); confirm('sure?') + ':' + prompt('name', 'bob')").getString());
        // Called directly rather than through loadAndWait because no navigation is expected to
        // happen.
        browser.loadURL("data:text/html,<p>next</p>");
        assertEquals("about:blank", browser.getURL());
        assertEquals("[hi, Stay]", seen.toString());
    }
}
