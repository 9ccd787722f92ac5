// Stand-in for the engine process: JavaScript (Rhino), console, dialogs and Java functions.
package engine;

import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.internal.JSValueParser;
import com.teamdev.jxbrowser.chromium.internal.JavaScriptMessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteJavaScriptMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnConsoleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetJSFunctionsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnInvokeJSFunctionMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Runs a page's scripts at load, ExecuteJavaScript requests and {@code on<type>} attributes in
 * the page's global scope (one Rhino scope a load). The scope holds {@code window} (the scope
 * itself), {@code console}, {@code alert/confirm/prompt}, {@code open/close/print},
 * {@code document} and {@code navigator} (see {@link PageNode}), {@code sendMessage(name, arg...)},
 * which calls the function of that name, and the Java functions the library names on
 * OnGetJSFunctions, asked again before each run. Uncaught errors go to the console. The web
 * preferences decide whether page scripts run and whether {@code open} may open a window.
 */
final class Scripts {

    private static final List<String> LEVELS = Arrays.asList("debug", "log", "warn", "error");
    private static final Map<Page, ScriptableObject> scopes =
            Collections.synchronizedMap(new WeakHashMap<Page, ScriptableObject>());
    private static final AtomicInteger dialogIds = new AtomicInteger();

    private Scripts() {
    }

    static void register() {
        Engine.on(MessageType.ExecuteJavaScript, new Engine.Handler() {
            public void handle(Browser b, Message message) {
                execute(b, (ExecuteJavaScriptMessage) message);
            }
        });
        Engine.afterLoad.add(new Engine.Hook() {
            public void run(Browser b) throws Exception {
                runPageScripts(b, b.page);
            }
        });
    }

    private static void execute(Browser b, ExecuteJavaScriptMessage msg) {
        long frameId = msg.getFrameId();
        Page page = frame(b, frameId);
        Object value = null;
        String error = null;
        if (page == null) {
            error = "Error: No frame " + frameId;
        } else {
            try {
                value = run(b, page, msg.getJavaScript(), page.url, 1);
            } catch (RhinoException e) {
                error = e.details();
            }
        }
        if (!msg.isReturnResult()) {
            return;
        }
        boolean isString = error == null && value instanceof CharSequence;
        boolean isBoolean = value instanceof Boolean;
        boolean isTrue = isBoolean && (Boolean) value;
        boolean isNumber = value instanceof Number;
        b.channel.send(new ExecuteJavaScriptMessage(msg.getUID(), frameId, msg.getJavaScript(), true,
                Undefined.isUndefined(value), value instanceof Scriptable,
                error == null && value == null, isString,
                error != null ? error : isString ? value.toString() : "", isBoolean, isTrue,
                isNumber, isNumber ? ((Number) value).doubleValue() : 0, false, 0, isTrue,
                isBoolean && !isTrue));
    }

    /** The page of a frame id (negative: the main frame), or null. */
    static Page frame(Browser b, long frameId) {
        if (frameId < 0 || frameId == Browser.MAIN_FRAME_ID) {
            return b.page;
        }
        return page(Frames.document(Dom.state(b), frameId));
    }

    private static Page page(Document document) {
        synchronized (scopes) {
            for (Page page : scopes.keySet()) {
                if (document != null && page.document == document) {
                    return page;
                }
            }
        }
        return null;
    }

    /** Runs the element's {@code on<type>} attribute, if any, in its page's scope. */
    static void runAttribute(Browser b, Element element, String type) {
        Page page = page(element.ownerDocument());
        if (page == null || !element.hasAttr("on" + type)
                || !Settings.preferences(b).isJavaScriptEnabled()) {
            return;
        }
        try {
            run(b, page, element.attr("on" + type), page.url, 1);
        } catch (RhinoException e) {
            // Reported by run.
        }
    }

    /** Runs the page's scripts in a new scope, in document order. */
    static void runPageScripts(Browser b, Page page) throws Exception {
        scopes.put(page, newScope(b, page));
        if (!Settings.preferences(b).isJavaScriptEnabled()) {
            return;
        }
        // Scripts run only after the load has finished, in one pass over the whole document, so
        // async and defer change nothing, unlike Chromium, which runs most scripts while it
        // parses.
        for (Element script : page.document.select("script")) {
            String type = script.attr("type").toLowerCase();
            // Scripts of type "module" are skipped with any other type lacking "javascript",
            // though Chromium runs modules.
            if (!type.isEmpty() && !type.contains("javascript")) {
                continue;
            }
            String source = script.data();
            String name = page.url;
            int line = script.sourceRange().isTracked() ? script.sourceRange().end().lineNumber() : 1;
            try {
                if (script.hasAttr("src")) {
                    name = script.absUrl("src");
                    line = 1;
                    Loader.Response response = Loader.fetch(b, new Page(name, null, null, null, null));
                    source = new String(response.body, Charset.forName(
                            response.charset == null ? "UTF-8" : response.charset));
                }
                run(b, page, source, name, line);
            } catch (Loader.LoadError e) {
                console(b, 3, 0, "Failed to load " + name + ": " + e.getMessage(), page.url);
            } catch (RhinoException e) {
                // Reported by run; the next script still runs.
            }
        }
    }

    /** Evaluates a script in the page's scope; an uncaught error is reported to the console. */
    static Object run(Browser b, Page page, String source, String name, int line) {
        ScriptableObject scope = scopes.get(page);
        if (scope == null) {
            scope = newScope(b, page);
            scopes.put(page, scope);
        }
        Context cx = enter();
        try {
            // A script the library runs while a Java function is called keeps the functions bound:
            // the library can't answer before that call returns.
            if (b.nested == null) {
                bindJavaFunctions(b, scope);
            }
            return cx.evaluateString(scope, source, name, line, null);
        } catch (RhinoException e) {
            report(b, e);
            throw e;
        } finally {
            Context.exit();
        }
    }

    /**
     * Calls the page's onbeforeunload; when it gives a text, the library's dialog decides whether
     * the page may be left.
     */
    static boolean mayUnload(Browser b, boolean reload) {
        ScriptableObject scope = b.page == null ? null : scopes.get(b.page);
        Object handler = scope == null ? null : scope.get("onbeforeunload", scope);
        if (!(handler instanceof Function)) {
            return true;
        }
        Context cx = enter();
        try {
            Scriptable event = cx.newObject(scope);
            event.put("returnValue", event, "");
            Object result = ((Function) handler).call(cx, scope, scope, new Object[]{event});
            String text = Context.toString(result == null || Undefined.isUndefined(result)
                                           ? event.get("returnValue", event) : result);
            if (text.isEmpty()) {
                return true;
            }
            CloseJavaScriptDialogMessage answer =
                    dialog(b, JavaScriptMessageType.BEFORE_UNLOAD, text, "", reload);
            return answer != null && answer.getResult();
        } catch (RhinoException e) {
            report(b, e);
            return true;
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // Rhino runs the scripts instead of V8, and its ES6 mode covers only part of modern
        // syntax, so code Chromium accepts can fail here with a syntax error.
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private static ScriptableObject newScope(Browser b, Page page) {
        Context cx = enter();
        try {
            // The global object has no setTimeout, setInterval, XMLHttpRequest, fetch, location,
            // localStorage or addEventListener, so page code using them throws a ReferenceError
            // that goes to the console, while Chromium defines them all.
            ScriptableObject scope = cx.initSafeStandardObjects();
            scope.put("window", scope, scope);
            Scriptable console = cx.newObject(scope);
            for (String level : new String[]{"debug", "log", "info", "warn", "error"}) {
                put(console, scope, new Host(b, page, "console." + level, false));
            }
            scope.put("console", scope, console);
            for (String name : new String[]{"alert", "confirm", "prompt", "open", "close",
                    "print", "sendMessage"}) {
                put(scope, scope, new Host(b, page, name, false));
            }
            PageNode document = new PageNode(b, page, null);
            document.setParentScope(scope);
            scope.put("document", scope, document);
            Scriptable navigator = cx.newObject(scope);
            // Only userAgent and language are set; languages, platform, onLine and the other
            // navigator members Chromium gives are undefined.
            navigator.put("userAgent", navigator, Loader.userAgent());
            navigator.put("language", navigator, b.language.split("[,;]")[0].trim());
            scope.put("navigator", scope, navigator);
            return scope;
        } finally {
            Context.exit();
        }
    }

    private static void put(Scriptable target, Scriptable scope, Host function) {
        ScriptRuntime.setFunctionProtoAndParent(function, scope);
        String name = function.name.substring(function.name.indexOf('.') + 1);
        target.put(name, target, function);
    }

    /** Asks the library for its function names and binds them in place of the ones before. */
    private static void bindJavaFunctions(Browser b, ScriptableObject scope) {
        OnGetJSFunctionsMessage reply =
                (OnGetJSFunctionsMessage) b.render.post(new OnGetJSFunctionsMessage(generate()));
        for (Object id : scope.getIds()) {
            Object value = scope.get(id);
            if (value instanceof Host && ((Host) value).java) {
                scope.delete((String) id);
            }
        }
        String names = reply == null || reply.getFunctionNames() == null ? ""
                       : reply.getFunctionNames().trim();
        for (String name : names.split(" +")) {
            if (!name.isEmpty()) {
                put(scope, scope, new Host(b, null, name, true));
            }
        }
    }

    private static void report(Browser b, RhinoException e) {
        console(b, 3, e.lineNumber(), "Uncaught " + e.details(),
                e.sourceName() == null ? "" : e.sourceName());
    }

    static void console(Browser b, int level, int line, String text, String source) {
        b.channel.send(new OnConsoleMessage(generate(), level, line, text, source));
    }

    static CloseJavaScriptDialogMessage dialog(Browser b, JavaScriptMessageType type, String text,
                                               String defaultPrompt, boolean reload) {
        return (CloseJavaScriptDialogMessage) b.channel.post(new OnRunJavaScriptDialogMessage(
                generate(), dialogIds.incrementAndGet(), type.ordinal(), text,
                b.page == null ? "" : b.page.url, defaultPrompt, reload),
                MessageType.CloseJavaScriptDialog);
    }

    /** A function the stand-in gives to page script: a host function or a Java function. */
    private static final class Host extends BaseFunction {
        final Browser b;
        final Page page;
        final String name;
        final boolean java;

        Host(Browser b, Page page, String name, boolean java) {
            this.b = b;
            this.page = page;
            this.name = name;
            this.java = java;
        }

        @Override
        public String getFunctionName() {
            return name;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            if (java) {
                return callJava(cx, scope, args);
            }
            if (name.startsWith("console.")) {
                StringBuilder text = new StringBuilder();
                for (Object arg : args) {
                    text.append(text.length() == 0 ? "" : " ").append(Context.toString(arg));
                }
                EcmaError position = ScriptRuntime.constructError("Error", "");
                console(b, Math.max(0, LEVELS.indexOf(name.substring(8).replace("info", "log"))),
                        position.lineNumber(), text.toString(),
                        position.sourceName() == null ? page.url : position.sourceName());
                return Undefined.instance;
            }
            if (name.equals("open")) {
                String url = arg(args, 0);
                String resolved = url.isEmpty() ? "about:blank" : StringUtil.resolve(page.url, url);
                // With the preference off every open call is blocked, while Chromium still lets a
                // page open a window from a user gesture such as a click.
                Browser popup = !Settings.preferences(b).isJavaScriptCanOpenWindowsAutomatically()
                        ? null : Windows.open(b, resolved.isEmpty() ? url : resolved, arg(args, 1),
                                              arg(args, 2));
                return popup == null ? null : Windows.handle(cx, scope, popup);
            }
            if (name.equals("sendMessage")) {
                Scriptable global = ScriptableObject.getTopLevelScope(this);
                Object function = ScriptableObject.getProperty(global, arg(args, 0));
                if (!(function instanceof Function)) {
                    throw ScriptRuntime.constructError("ReferenceError",
                            arg(args, 0) + " is not a function");
                }
                return ((Function) function).call(cx, global, global,
                        Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
            }
            if (thisObj instanceof PageNode) {
                return ((PageNode) thisObj).call(name, args);
            }
            if (name.equals("print")) {
                Printing.print(b);
                return Undefined.instance;
            }
            if (name.equals("close")) {
                Windows.close(b);
                return Undefined.instance;
            }
            JavaScriptMessageType type = JavaScriptMessageType.valueOf(name.toUpperCase());
            CloseJavaScriptDialogMessage answer = dialog(b, type, arg(args, 0),
                    type == JavaScriptMessageType.PROMPT ? arg(args, 1) : "", false);
            boolean ok = answer != null && answer.getResult();
            return type == JavaScriptMessageType.ALERT ? Undefined.instance
                   : type == JavaScriptMessageType.CONFIRM ? Boolean.valueOf(ok)
                   : ok ? answer.getUserInput() : null;
        }

        private Object callJava(Context cx, Scriptable scope, Object[] args) {
            StringBuilder text = new StringBuilder();
            for (Object arg : args) {
                text.append(JSValueParser.toString(toJava(arg)));
            }
            OnInvokeJSFunctionMessage reply = (OnInvokeJSFunctionMessage) b.render.postNested(
                    new OnInvokeJSFunctionMessage(generate(), name, text.toString()));
            if (reply == null || reply.getReturnValue() == null) {
                throw ScriptRuntime.constructError("Error",
                        reply == null || reply.getErrorMessage() == null
                        ? "The Java function " + name + " failed" : reply.getErrorMessage());
            }
            List<JSValue> values = JSValueParser.fromString(reply.getReturnValue());
            JSValue value = values.isEmpty() ? JSValue.createUndefined() : values.get(0);
            return value.isUndefined() ? Undefined.instance
                   : value.isNull() ? null
                   : value.isObject() ? cx.newObject(scope)
                   : value.isBoolean() ? Boolean.valueOf(value.getBoolean())
                   : value.isNumber() ? Double.valueOf(value.getNumber())
                   : value.getString();
        }

        private static JSValue toJava(Object value) {
            return Undefined.isUndefined(value) ? JSValue.createUndefined()
                   : value == null ? JSValue.createNull()
                   : value instanceof Boolean ? JSValue.create((Boolean) value)
                   : value instanceof Number ? JSValue.create(((Number) value).doubleValue())
                   : value instanceof CharSequence ? JSValue.create(value.toString())
                   : JSValue.createObject();
        }

        private static String arg(Object[] args, int index) {
            return index < args.length && !Undefined.isUndefined(args[index])
                   ? Context.toString(args[index]) : "";
        }
    }

    /**
     * The document ({@code element} null) or one of its elements as page script sees it, over the
     * jsoup node: the document's {@code title}, {@code cookie} (the page URL's cookies but HttpOnly
     * ones, asked of the network delegate as for requests) and {@code getElementById}; an
     * element's {@code id}, {@code value}, {@code textContent}/{@code innerText},
     * {@code innerHTML}, {@code getAttribute}/{@code setAttribute} and {@code files} (the chosen
     * files, each with its name). Changes repaint the page.
     */
    private static final class PageNode extends ScriptableObject {
        final Browser b;
        final Page page;
        final Element element;

        PageNode(Browser b, Page page, Element element) {
            this.b = b;
            this.page = page;
            this.element = element;
        }

        @Override
        public String getClassName() {
            return element == null ? "HTMLDocument" : "HTMLElement";
        }

        @Override
        public Object get(String name, Scriptable start) {
            // The document offers only getElementById, title and cookie, and an element only the
            // members handled below; querySelector, createElement, body, children, style and the
            // rest of Chromium's DOM are undefined.
            if (element == null ? name.matches("getElementById")
                                : name.matches("getAttribute|setAttribute")) {
                Host method = new Host(b, page, name, false);
                ScriptRuntime.setFunctionProtoAndParent(method, getParentScope());
                return method;
            }
            if (element == null) {
                return "title".equals(name) ? page.document.title()
                       : "cookie".equals(name) ? cookie(null)
                       : super.get(name, start);
            }
            if ("files".equals(name)) {
                List<Object> files = new ArrayList<Object>();
                for (String path : FileChooser.files(element)) {
                    Scriptable file = Context.getCurrentContext().newObject(getParentScope());
                    file.put("name", file, new File(path).getName());
                    files.add(file);
                }
                return Context.getCurrentContext().newArray(getParentScope(), files.toArray());
            }
            return "id".equals(name) ? element.id()
                   : "value".equals(name) ? element.val()
                   : name.matches("textContent|innerText") ? element.text()
                   : "innerHTML".equals(name) ? element.html()
                   : super.get(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            String text = Context.toString(value);
            if (element == null && "title".equals(name)) {
                page.document.title(text);
                page.title = text;
                if (page == b.page) {
                    b.channel.send(new OnTitleChangeMessage(generate(), text));
                }
            } else if (element == null && "cookie".equals(name)) {
                cookie(text);
            } else if (element != null && name.matches("id|value|textContent|innerText|innerHTML")) {
                if ("id".equals(name)) {
                    element.attr("id", text);
                } else if ("value".equals(name)) {
                    element.val(text);
                } else if ("innerHTML".equals(name)) {
                    element.html(text);
                } else {
                    element.text(text);
                }
                repaint();
            } else {
                // Any other property is kept on this script object only and never reaches the
                // element, so setting className or src changes nothing on the page, unlike
                // Chromium.
                super.put(name, start, value);
            }
        }

        Object call(String name, Object[] args) {
            if ("getElementById".equals(name)) {
                Element found = page.document.getElementById(Host.arg(args, 0));
                if (found == null) {
                    return null;
                }
                PageNode node = new PageNode(b, page, found);
                node.setParentScope(getParentScope());
                return node;
            }
            if ("getAttribute".equals(name)) {
                String attribute = Host.arg(args, 0);
                return element.hasAttr(attribute) ? element.attr(attribute) : null;
            }
            element.attr(Host.arg(args, 0), Host.arg(args, 1));
            repaint();
            return Undefined.instance;
        }

        /** Reads the page's cookies (value null) or sets one. */
        private String cookie(String value) {
            try {
                URL url = new URL(page.url);
                if (value != null) {
                    Cookies.received(b, url, Collections.singletonList(value));
                    return null;
                }
                String header = Cookies.header(b, url, true);
                return header == null ? "" : header;
            } catch (IOException e) {
                return "";
            }
        }

        private void repaint() {
            try {
                if (page == b.page) {
                    Painter.paint(b);
                }
            } catch (IOException e) {
                Engine.log("Repaint failed: " + e);
            }
        }
    }
}
