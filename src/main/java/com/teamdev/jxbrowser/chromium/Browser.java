package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

import java.awt.Point;
import java.util.List;
import java.util.Set;

/**
 * This interface represents the Chromium web browser.
 * <p/>
 * All browser's functionality is accessible via this interface.
 * This interface is used to get instance of {@link BrowserView} and to control web pages rendered
 * by browser. It provides access to the context menu, title, status, downloads.
 */
public interface Browser {
    /**
     * A constant representing main frame id that can be passed to methods which may operate with any frame.
     */
    int MAIN_FRAME_ID = -1;

    /**
     * A constant representing focused frame id.
     */
    int FOCUSED_FRAME_ID = -2;

    /**
     * Returns a browser view assigned with this browser instance.
     * If there is no assigned view then <code>null</code> will be returned.
     * <pre>
     * {@code
     * BrowserView browserView = browser.getView();
     * java.awt.Component component = browserView.getComponent();
     * java.awt.Image image = browserView.getImage();
     * }
     * </pre>
     *
     * @return A browser view assigned with this browser instance.
     */
    BrowserView getView();

    /**
     * Returns browser context that is associated with this {@code Browser} instance.
     *
     * @return Browser context that is associated with this {@code Browser} instance.
     */
    BrowserContext getContext();

    /**
     * Returns DOM document of the main web page.
     *
     * @return DOM document of the main web page or <code>null</code> if DOM document was unavailable.
     */
    DOMDocument getDocument();

    /**
     * Returns DOM document of the specified web page frame.
     *
     * @param frameId Frame id of the web page frame.
     * @return DOM document of the specified web page frame
     * or <code>null</code> if DOM document was unavailable.
     */
    DOMDocument getDocument(long frameId);

    /**
     * Returns a view DOM node at the specified location on the screen relative to the browser view.
     *
     * @param x Horizontal coordinate on the screen.
     * @param y Vertical coordinate on the screen.
     * @return View DOM node at the specified location.
     */
    DOMNodeAtPoint getNodeAtPoint(int x, int y);

    /**
     * Returns a view DOM node at the specified location on the screen relative to the browser view.
     *
     * @param point A point on the screen relative to the browser view.
     * @return View DOM node at the specified location.
     */
    DOMNodeAtPoint getNodeAtPoint(Point point);

    /**
     * Loads the specified URL in current main frame.
     *
     * @param url URL to load.
     * @throws java.lang.IllegalArgumentException if provided URL was malformed.
     */
    void loadURL(String url);

    /**
     * Loads the specified URL in specified frame.
     *
     * @param frameId Frame id of the web page frame.
     * @param url     URL to load.
     * @throws java.lang.IllegalArgumentException if provided URL was malformed.
     */
    void loadURL(long frameId, String url);

    /**
     * Loads the specified URL with provided parameters.
     *
     * @param params Encapsulates URL load parameters.
     * @throws java.lang.IllegalArgumentException if provided URL was malformed.
     */
    void loadURL(LoadURLParams params);

    /**
     * Loads the specified HTML content in current main frame.
     *
     * @param html HTML content to load.
     */
    void loadHTML(String html);

    /**
     * Loads the specified HTML content in specified frame.
     *
     * @param frameId Frame id of the web page frame.
     * @param html    HTML content to load.
     */
    void loadHTML(long frameId, String html);

    /**
     * Loads the specified HTML with base URL.
     *
     * @param params Encapsulates HTML content and base URL.
     */
    void loadHTML(LoadHTMLParams params);

    /**
     * Loads the specified HTML with base URL in specified frame.
     *
     * @param frameId Frame id of the web page frame.
     * @param params  Encapsulates HTML content and base URL.
     */
    void loadHTML(long frameId, LoadHTMLParams params);

    /**
     * Loads the data encapsulated by specified parameters in current main frame.
     *
     * @param params Encapsulates data, MIME type and encoding.
     */
    void loadData(LoadDataParams params);

    /**
     * Loads the data encapsulated by specified parameters in specified frame.
     *
     * @param frameId Frame id of the web page frame.
     * @param params  Encapsulates data, MIME type and encoding.
     */
    void loadData(long frameId, LoadDataParams params);

    /**
     * Returns the entire HTML content of the web page in the main frame.
     * <p><b>Note: </b> if any modifications have been made to the underlying DOM document
     * since it was loaded, these modifications might not be reflected in the content returned
     * by this method.</p>
     *
     * @return The HTML content of the web page in the main frame.
     */
    String getHTML();

    /**
     * Returns the entire HTML content of the web page in specified frame.
     * <p><b>Note: </b> if any modifications have been made to the underlying DOM document
     * since it was loaded, these modifications might not be reflected in the content returned
     * by this method.</p>
     *
     * @param frameId Frame id of the web page frame.
     * @return The HTML content of the web page in specified frame.
     */
    String getHTML(long frameId);

    /**
     * Returns current URL.
     *
     * @return The current URL.
     */
    String getURL();

    /**
     * Indicates whether the current page is loading.
     *
     * @return {@code true} if the page is loading, {@code false} otherwise.
     */
    boolean isLoading();

    /**
     * Stops loading the current page.
     */
    void stop();

    /**
     * Goes back to previous page.
     */
    void goBack();

    /**
     * Indicates whether browser can go back to previous page.
     *
     * @return {@code true} if browser can go back, {@code false} otherwise.
     */
    boolean canGoBack();

    /**
     * Goes forward to next page.
     */
    void goForward();

    /**
     * Indicates whether browser can go forward to next page.
     *
     * @return {@code true} if browser can go forward, {@code false} otherwise.
     */
    boolean canGoForward();

    /**
     * Indicates whether the browser can navigate to the specified offset from the current entry.
     *
     * @param offset Offset from the current entry.
     * @return {@code true} if the browser can navigate to the offset page, {@code false} otherwise.
     */
    boolean canGoToOffset(int offset);

    /**
     * Navigates the browser to the specified offset from the current entry.
     * <p><b>Note: </b> that this method might be asynchronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     *
     * @param offset Offset from the current entry.
     */
    void goToOffset(int offset);

    /**
     * Navigates browser to the navigation entry with specified index.
     * <p><b>Note: </b> that this method might be ansychronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     *
     * @param index Index of the navigation entry.
     */
    void goToIndex(int index);

    /**
     * Returns the total number of navigation entries stored for the page.
     *
     * @return The total number of navigation entries stored for the page.
     */
    int getNavigationEntryCount();

    /**
     * Returns the current navigation entry index.
     *
     * @return The current navigation entry index.
     */
    int getCurrentNavigationEntryIndex();

    /**
     * Returns the current navigation entry.
     *
     * @return The current navigation entry.
     */
    NavigationEntry getCurrentNavigationEntry();

    /**
     * Returns the navigation entry at given index or <code>null</code> if it is not part of
     * the navigation entries list.
     *
     * @param index Index of the navigation entry.
     * @return The navigation entry at given index.
     */
    NavigationEntry getNavigationEntryAtIndex(int index);

    /**
     * Returns the navigation entry at specified offset or <code>null</code> if it is not part of
     * the navigation entries list.
     *
     * @param offset Offset from the current entry.
     * @return The navigation entry at specified offset.
     */
    NavigationEntry getNavigationEntryAtOffset(int offset);

    /**
     * Removes navigation entry with specified index.
     *
     * @param index Index of the navigation entry.
     * @return {@code true} on success, {@code false} on failure.
     */
    boolean removeNavigationEntryAtIndex(int index);

    /**
     * Reloads the current page.
     * <p><b>Note: </b> that this method might be ansychronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     *
     * @see com.teamdev.jxbrowser.chromium.Browser#reloadIgnoringCache()
     */
    void reload();

    /**
     * Reloads the current page ignoring cache contents.
     * <p><b>Note: </b> this might take some time depending on page contents.</p>
     * <p><b>Note: </b> that this method might be ansychronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     *
     * @see com.teamdev.jxbrowser.chromium.Browser#reload()
     */
    void reloadIgnoringCache();

    /**
     * Reloads the current page without ignoring cache contents.
     * <p><b>Note: </b> that this method might be ansychronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     *
     * @param refreshContent refresh content or not
     * @see com.teamdev.jxbrowser.chromium.Browser#reloadIgnoringCache()
     */
    void reload(boolean refreshContent);

    /**
     * Reloads the current page just ignoring cache content.
     * <p><b>Note: </b> that this method might be ansychronous. When browser receives navigation
     * response {@link com.teamdev.jxbrowser.chromium.events.LoadListener#onStartLoadingFrame(com.teamdev.jxbrowser.chromium.events.StartLoadingEvent)}
     * will be called.</p>
     * <p><b>Note: </b> this might take some time depending on page contents.</p>
     *
     * @param ignoreCache igonre cache or not
     * @see com.teamdev.jxbrowser.chromium.Browser#reload()
     */
    void reloadIgnoringCache(boolean ignoreCache);

    /**
     * Returns current page title.
     *
     * @return The current page title, or <code>null</code> if page title was unavailable.
     */
    String getTitle();

    /**
     * Sets zoom level for the current page.
     *
     * @param zoomLevel Zoom level.
     */
    void setZoomLevel(double zoomLevel);

    /**
     * Returns current zoom level.
     *
     * @return The current zoom level.
     */
    double getZoomLevel();

    /**
     * Zooms in the current page.
     */
    void zoomIn();

    /**
     * Zooms out the current page.
     */
    void zoomOut();

    /**
     * Resets zoom level for the current page.
     */
    void zoomReset();

    /**
     * Executes the specified JavaScript <code>script</code> in context of the current main document.
     * This method doesn't return execution result. Errors are ignored.
     * @param script JavaScript expression.
     */
    void executeJavaScript(String script);

    /**
     * Executes the specified JavaScript <code>script</code> in context of the current main document.
     * Returns execution result or <code>null</code> in case of error.
     *
     * @param script JavaScript expression.
     * @return Execution result or <code>null</code> in case of error.
     */
    JSValue executeJavaScriptAndReturnValue(String script);

    /**
     * Executes the specified JavaScript <code>script</code> in context of the document in specified frame.
     * This method doesn't return execution result. Errors are ignored.
     * @param frameId Identifier of frame.
     * @param script JavaScript expression.
     */
    void executeJavaScript(long frameId, String script);

    /**
     * Executes the specified JavaScript <code>script</code> in context of the document in specified frame.
     * Returns execution result or <code>null</code> in case of error.
     *
     * @param frameId Identifier of frame.
     * @param script JavaScript expression.
     * @return Execution result or <code>null</code> in case of error.
     */
    JSValue executeJavaScriptAndReturnValue(long frameId, String script);

    /**
     * Registers specified JavaScript function that can be then called from the current main document
     * via <code>sendMessage(name, argN)</code> JavaScript function.
     * <pre>
     * {@code
     * browser.registerFunction("say", new BrowserFunction() {
     *     public JSValue invoke(JSValue... args) {
     *         System.out.println(args[0].getString());
     *         System.out.println(args[1].getNumber());
     *         System.out.println(Arrays.toString(args[2].getArray().toArray()));
     *         return browser.executeJavaScriptAndReturnValue("sendMessage('callback', 'Hello from Java!');");
     *     }
     * });
     * browser.loadHTML(new StringBuilder()
     *     .append("<script>")
     *     .append("function callback(msg) { document.getElementById('msgField').innerText = msg; }")
     *     .append("function invokeSay() { sendMessage('say', 'JavaScript', 0, ['last', 'param']); }")
     *     .append("</script>")
     *     .append("<button type='button' onclick='invokeSay()'>Say!</button>")
     *     .append("<span id='msgField'></span>")
     *     .toString());
     * }
     * </pre>
     *
     * @param name Name of JavaScript function.
     * @param function Implementation of registered JavaScript function that can be called from browser.
     */
    void registerFunction(String name, BrowserFunction function);

    /**
     * Unregisters JavaScript function with specified name.
     *
     * @param name Name of JavaScript function.
     */
    void unregisterFunction(String name);

    /**
     * Disposes of the Browser instance and releases all underlying native resources.
     * <p><b>Note:</b> Method dispose must be called after you're finished with the browser instance.</p>
     */
    void dispose();

    /**
     * Indicates whether the browser is disposed.
     *
     * @return {@code true} if the browser is disposed, {@code false} otherwise.
     */
    boolean isDisposed();

    /**
     * Adds DisposeListener that will be notified when Browser is disposed.
     *
     * @param listener DisposeListener.
     */
    void addDisposeListener(DisposeListener listener);

    /**
     * Removes DisposeListener.
     *
     * @param listener DisposeListener.
     */
    void removeDisposeListener(DisposeListener listener);

    /**
     * Returns list of dispose listeners.
     *
     * @return List of DisposeListeners.
     */
    List<DisposeListener> getDisposeListeners();

    /**
     * Adds TitleListener that will be notified when the title of browser changes.
     *
     * @param listener TitleListener.
     */
    void addTitleListener(TitleListener listener);

    /**
     * Removes TitleListener.
     *
     * @param listener TitleListener.
     */
    void removeTitleListener(TitleListener listener);

    /**
     * Returns list of TitleListeners.
     *
     * @return List of TitleListeners.
     */
    List<TitleListener> getTitleListeners();

    /**
     * Adds StatusListener that will be notified when the status of browser changes.
     *
     * @param listener StatusListener.
     */
    void addStatusListener(StatusListener listener);

    /**
     * Removes StatusListener.
     *
     * @param listener StatusListener.
     */
    void removeStatusListener(StatusListener listener);

    /**
     * Returns list of StatusListeners.
     *
     * @return List of StatusListeners.
     */
    List<StatusListener> getStatusListeners();

    /**
     * Adds LoadListener that will be notified when some of page loading events occur.
     *
     * @param listener LoadListener.
     */
    void addLoadListener(LoadListener listener);

    /**
     * Removes LoadListener.
     *
     * @param listener LoadListener.
     */
    void removeLoadListener(LoadListener listener);

    /**
     * Returns list of LoadListeners.
     *
     * @return List of LoadListeners.
     */
    List<LoadListener> getLoadListeners();

    /**
     * Adds RenderListener that will be notified when some of render events occur.
     *
     * @param listener RenderListener.
     */
    void addRenderListener(RenderListener listener);

    /**
     * Removes RenderListener.
     *
     * @param listener RenderListener.
     */
    void removeRenderListener(RenderListener listener);

    /**
     * Returns list of RenderListeners.
     *
     * @return List of RenderListeners.
     */
    List<RenderListener> getRenderListeners();

    /**
     * Adds ConsoleListener that will be notified when it is necessary to handle message
     * from web page console.
     *
     * @param listener ConsoleListener.
     */
    void addConsoleListener(ConsoleListener listener);

    /**
     * Removes ConsoleListener.
     *
     * @param listener ConsoleListener.
     */
    void removeConsoleListener(ConsoleListener listener);

    /**
     * Returns list of ConsoleListeners.
     *
     * @return List of ConsoleListeners.
     */
    List<ConsoleListener> getConsoleListeners();

    /**
     * Sets PopupHandler that will be notified then popup window is about to be shown.
     *
     * @param handler Instance of PopupHandler.
     */
    void setPopupHandler(PopupHandler handler);

    /**
     * Returns current PopupHandler.
     *
     * @return Current PopupHandler.
     */
    PopupHandler getPopupHandler();

    /**
     * Sets ContextMenuHandler that will be notified then context menu is about to be shown.
     *
     * @param handler Instance of ContextMenuHandler.
     */
    void setContextMenuHandler(ContextMenuHandler handler);

    /**
     * Returns current ContextMenuHandler.
     *
     * @return Current ContextMenuHandler.
     */
    ContextMenuHandler getContextMenuHandler();

    /**
     * Sets downloads handler.
     *
     * @param handler Instance of DownloadHandler.
     */
    void setDownloadHandler(DownloadHandler handler);

    /**
     * Returns current downloads handler.
     *
     * @return Current DownloadHandler.
     */
    DownloadHandler getDownloadHandler();

    /**
     * Sets Dialog handler that will be called to handle dialog events.
     *
     * @param handler Instance of DialogHandler.
     */
    void setDialogHandler(DialogHandler handler);

    /**
     * Returns current Dialog handler.
     *
     * @return Current DialogHandler.
     */
    DialogHandler getDialogHandler();

    /**
     * Returns the CookieStorage interface that allows modifying cookies.
     *
     * @return CookieStorage interface.
     */
    CookieStorage getCookieStorage();

    /**
     * Sets LoadHandler that will be notified to make decision about resource that is about to be loaded.
     *
     * @param loadHandler An implementation of LoadHandler interface.
     */
    void setLoadHandler(LoadHandler loadHandler);

    /**
     * Returns current LoadHandler.
     *
     * @return Current LoadHandler.
     */
    LoadHandler getLoadHandler();

    /**
     * Saves current web page with all resources associated with it.
     * <p>
     * Saves web page into a file in <code>pathToHtmlFile</code> and all resources into a directory
     * in <code>pathToResourcesDir</code>
     * </p>
     * <p>
     * Valid <code>savePageType</code> is {@link com.teamdev.jxbrowser.chromium.SavePageType#HTML_COMPLETE} and
     * {@link com.teamdev.jxbrowser.chromium.SavePageType#MHTML}
     * </p>
     *
     * @param pathToHtmlFile     path to file which will contain html web page
     * @param pathToResourcesDir path to directory which will contain resources of web page
     * @param savePageType       type of save page: complete in html or single in MHTML
     */
    void saveWebPage(String pathToHtmlFile, String pathToResourcesDir, SavePageType savePageType);

    /**
     * Returns the CacheStorage interface that allows to work with cache.
     *
     * @return CacheStorage interface.
     */
    CacheStorage getCacheStorage();

    /**
     * Indicates whether editor command can be performed with current editing session.
     * See {@link com.teamdev.jxbrowser.chromium.EditorCommand}.
     *
     * @param command The editor command on which state is requested.
     * @return {@code true} if command is enabled, {@code false} otherwise.
     */
    boolean isCommandEnabled(EditorCommand command);

    /**
     * Executes specified editor command with current editing session.
     * See {@link com.teamdev.jxbrowser.chromium.EditorCommand}.
     *
     * @param command The editor command that will be executed with current editing session.
     * @return {@code true} on success, {@code false} on failure.
     */
    boolean executeCommand(EditorCommand command);

    /**
     * Executes specified editor command with current editing session.
     * See {@link com.teamdev.jxbrowser.chromium.EditorCommand}.
     * <p>
     * Note: if the command is other then {@link com.teamdev.jxbrowser.chromium.EditorCommand#INSERT_HTML} <code>value</code> parameter is ignored!
     * </p>
     *
     * @param command The editor command that will be executed with current editing session.
     * @param value   Additional command argument.
     * @return {@code true} on success, {@code false} on failure.
     */
    boolean executeCommand(EditorCommand command, String value);

    /**
     * Executes specified editor command in the specified frame.
     * See {@link com.teamdev.jxbrowser.chromium.EditorCommand}.
     *
     * @param frameId Frame id of the web page frame.
     * @param command The editor command that will be executed with current editing session.
     * @return {@code true} on success, {@code false} on failure.
     */
    boolean executeCommand(long frameId, EditorCommand command);

    /**
     * Executes specified editor command with current editing session.
     * See {@link com.teamdev.jxbrowser.chromium.EditorCommand}.
     * <p>
     * Note: if the command is other then {@link com.teamdev.jxbrowser.chromium.EditorCommand#INSERT_HTML} <code>value</code> parameter is ignored!
     * </p>
     *
     * @param frameId Frame id of the web page frame.
     * @param command The editor command that will be executed with current editing session.
     * @param value   Additional command argument.
     * @return {@code true} on success, {@code false} on failure.
     */
    boolean executeCommand(long frameId, EditorCommand command, String value);

    /**
     * Sets the {@code Browser} preferences to be used by this instance.
     * <br>
     * The parameter can't be <code>null</code>. If this parameter is not specified
     * the {@link com.teamdev.jxbrowser.chromium.BrowserPreferences#BrowserPreferences() default}
     * {@code Browser} preferences are used.
     *
     * @param preferences the {@code Browser} preferences.
     * @see BrowserPreferences
     */
    void setPreferences(BrowserPreferences preferences);

    /**
     * Returns the {@code Browser} preferences used by this instance.
     *
     * @return the {@code Browser} preferences.
     * @see BrowserPreferences
     */
    BrowserPreferences getPreferences();

    /**
     * Returns the URL which can be used to access DevTools. Returns <code>null</code>
     * in case remote debugging wasn't enabled via {@code --remote-debugging-port}
     * {@link BrowserPreferences#setChromiumSwitches(String...) command line switch}.
     * <p/>
     * <pre>
     * Example:
     *  BrowserPreferences.setChromiumSwitches(&quot;--remote-debugging-port=9999&quot;);
     * </pre>
     *
     * @return the URL which can be used to access DevTools.
     */
    String getRemoteDebuggingURL();

    /**
     * Returns frames identifiers set.
     *
     * @return Frames identifiers set.
     */
    Set<Long> getFramesIds();

    /**
     * Finds all instances of the given text and highlights them all.
     *
     * @return current state of search in {@link com.teamdev.jxbrowser.chromium.SearchResult}
     */
    SearchResult findText(SearchParams params);

    /**
     * Stops find result and highlights it
     *
     * @param action specifies that find result will be highlighted in selection or not and then stops it
     */
    void stopFindingText(StopFindAction action);

    /**
     * Returns selected text
     * @return selected text
     */
    String getSelectedText();

    /**
     * Returns selected text
     * @return selected text
     */
    String getSelectedText(long frameId);

    /**
     * Returns browser plugin manager
     * @return PluginManager
     */
    PluginManager getPluginManager();

    /**
     * Set PrintHandler that will be notified then printer info has been reveived.
     *
     * @param handler Instance of PrintHandler.
     */
    void setPrintHandler(PrintHandler handler);

    /**
     * Returns current PrintHandler.
     *
     * @return Current PrintHandler.
     */
    PrintHandler getPrintHandler();

    /**
     * Prints the current web page; the {@link PrintHandler} decides about the print job.
     */
    void print();

    /** Returns the IPC channel of this browser. */
    Channel getChannel();

    /** Sets the default dialog, download, pop-up, load and print handlers. */
    void initializeDefaultHandlers();

    /** Returns the names of the registered JavaScript functions. */
    List<String> getBrowserFunctionNames();

    /** Returns the registered JavaScript function with the given name, or null. */
    BrowserFunction getBrowserFunction(String name);
}
