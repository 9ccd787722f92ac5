/*
 * Maps each IPC message kind to an integer code and to the Message subclass that carries it, so a
 * kind can be found from either one. Constants fall into browser commands (codes 0 to 83) and
 * callbacks (502 and up), and isCallback tells them apart by the number alone. from(int) and
 * from(Class) both walk the constants in declaration order and return the first match. They fail
 * differently: from(int) returns null for an unknown code, while from(Class) throws, so callers
 * must handle each case in its own way.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public enum MessageType {
    // Browser
    CreateBrowser(0, CreateBrowserMessage.class),
    DisposeBrowser(1, DisposeBrowserMessage.class),
    ForwardMouse(2, ForwardMouseMessage.class),
    ForwardMouseWheel(3, ForwardMouseWheelMessage.class),
    ForwardKeyboard(4, ForwardKeyboardMessage.class),
    Focus(5, FocusMessage.class),
    LoadURL(6, LoadURLMessage.class),
    Unfocus(7, UnfocusMessage.class),
    SetBounds(8, SetBoundsMessage.class),
    Shutdown(9, ShutdownMessage.class),
    IsLoading(10, IsLoadingMessage.class),
    GetURL(11, GetURLMessage.class),
    GetTitle(12, GetTitleMessage.class),
    Stop(13, StopMessage.class),
    GoBack(14, GoBackMessage.class),
    GoForward(15, GoForwardMessage.class),
    CanGoBack(16, CanGoBackMessage.class),
    CanGoForward(17, CanGoForwardMessage.class),
    Reload(18, ReloadMessage.class),
    ReloadIgnoringCache(19, ReloadIgnoringCacheMessage.class),
    /**
     * The constant name and its class differ here: LoadHTML carries a LoadDataMessage, so
     * from(LoadDataMessage.class) returns LoadHTML.
     */
    LoadHTML(20, LoadDataMessage.class),
    DisposePopup(21, DisposePopupMessage.class),
    SetZoomLevel(22, SetZoomLevelMessage.class),
    GetZoomLevel(23, GetZoomLevelMessage.class),
    SetZoom(24, SetZoomMessage.class),
    GetHTML(25, GetHTMLMessage.class),
    CloseJavaScriptDialog(26, CloseJavaScriptDialogMessage.class),
    ExecuteJavaScript(27, ExecuteJavaScriptMessage.class),
    CloseAuthDialog(28, CloseAuthDialogMessage.class),
    GetCookies(29, GetCookiesMessage.class),
    ModifyCookies(30, ModifyCookiesMessage.class),
    FlushCookies(31, FlushCookiesMessage.class),
    GetDocument(32, GetDocumentMessage.class),
    GetDocumentElement(33, GetDocumentElementMessage.class),
    GetElementById(34, GetElementByIdMessage.class),
    ElementGetSet(36, ElementGetSetMessage.class),
    GetElements(37, GetElementsMessage.class),
    GetNodeData(38, GetNodeDataMessage.class),
    AddRemoveDOMEvents(39, AddRemoveDOMEventsListenerMessage.class),
    GetNodeAtPoint(40, GetNodeAtPointMessage.class),
    SaveWebPage(41, SaveWebPageMessage.class),
    ExecuteCommand(42, ExecuteCommandMessage.class),
    ClearCache(43, ClearCacheMessage.class),
    IsCommandEnabled(44, IsCommandEnabledMessage.class),
    SimulateClick(45, SimulateClickMessage.class),
    CloseClientCertificate(46, CloseClientCertificateMessage.class),
    /**
     * Unlike most constants, this name keeps the Message suffix, and toString returns that name
     * verbatim.
     */
    AllowCertificateErrorMessage(47, AllowCertificateErrorMessage.class),
    CanGoToOffset(48, CanGoToOffsetMessage.class),
    GoToOffset(49, GoToOffsetMessage.class),
    GoToIndex(50, GoToIndexMessage.class),
    GetEntryCount(51, GetEntryCountMessage.class),
    GetCurrentEntryIndex(52, GetCurrentEntryIndexMessage.class),
    RemoveEntryAtIndex(53, RemoveEntryAtIndexMessage.class),
    GetEntry(54, GetEntryMessage.class),
    GetWebPreferences(55, GetWebPreferencesMessage.class),
    UpdateWebPreferences(56, UpdateWebPreferencesMessage.class),
    SetNodeValue(57, SetNodeValueMessage.class),
    CreateElement(58, CreateElementMessage.class),
    InsertChildNode(59, InsertChildNodeMessage.class),
    ReplaceChildNode(60, ReplaceChildNodeMessage.class),
    RemoveChildNode(61, RemoveChildNodeMessage.class),
    AppendChildNode(62, AppendChildNodeMessage.class),
    CreateTextNode(63, CreateTextNodeMessage.class),
    QuerySelector(64, QuerySelectorMessage.class),
    QuerySelectorAll(65, QuerySelectorAllMessage.class),
    GetRemoteDebuggingURL(66, GetRemoteDebuggingURLMessage.class),
    DragEnded(67, DragEndedMessage.class),
    DragTarget(68, DragTargetMessage.class),
    GetFramesIds(69, GetFramesIdsMessage.class),
    IsFrameExists(70, IsFrameExistsMessage.class),
    FindText(71, FindTextMessage.class),
    StopFinding(72, StopFindingMessage.class),
    ContinuePendingReload(73, ContinuePendingReloadMessage.class),
    CancelPendingReload(74, CancelPendingReloadMessage.class),
    SetNetworkDelegateConfig(75, SetNetworkDelegateConfigMessage.class),
    GetSelectedText(76, GetSelectedTextMessage.class),
    EvaluateXPath(77, EvaluateXPathMessage.class),
    GetXPathRequestResult(78, GetXPathRequestResultMessage.class),
    GetPlugins(79, GetPluginsMessage.class),
    Print(80, PrintMessage.class),
    RequestPrintSettingsReply(81, RequestPrintSettingsReplyMessage.class),
    Ping(82, PingMessage.class),
    /**
     * This is the highest browser-command code (83). Any new command must keep its code at or
     * below 500, or isCallback will report it as a callback.
     */
    ScreenChanged(83, ScreenChangedMessage.class),

    // Callbacks
    OnPaint(502, OnPaintMessage.class),
    OnCursorChange(503, OnCursorChangeMessage.class),
    OnRenderViewCreated(504, OnRenderViewCreatedMessage.class),
    OnRenderViewGone(505, OnRenderViewGoneMessage.class),
    OnRenderViewDestroyed(506, OnRenderViewDestroyedMessage.class),
    OnShowPopupWidget(507, OnShowPopupWidgetMessage.class),
    OnDidStartProvisionalLoadForFrame(508, OnDidStartProvisionalLoadForFrameMessage.class),
    OnDidFinishLoad(509, OnDidFinishLoadMessage.class),
    OnDidFailProvisionalLoad(510, OnDidFailProvisionalLoadMessage.class),
    OnDidFailLoad(511, OnDidFailLoadMessage.class),
    OnDocumentAvailableInMainFrame(512, OnDocumentAvailableInMainFrameMessage.class),
    OnDocumentLoadedInFrame(513, OnDocumentLoadedInFrameMessage.class),
    OnTakeFocus(514, OnTakeFocusMessage.class),
    OnTitleChange(515, OnTitleChangeMessage.class),
    OnTooltipChange(516, OnTooltipChangeMessage.class),
    OnShouldCreateWebContents(517, OnShouldCreateWebContentsMessage.class),
    OnAddNewContents(518, OnAddNewContentsMessage.class),
    OnShowContextMenu(519, OnShowContextMenuMessage.class),
    OnZoomChanged(520, OnZoomChangedMessage.class),
    OnBeforeDownload(521, OnBeforeDownloadMessage.class),
    OnDownloadUpdated(522, OnDownloadUpdatedMessage.class),
    OnRunJavaScriptDialog(523, OnRunJavaScriptDialogMessage.class),
    OnRunAuthDialog(524, OnRunAuthDialogMessage.class),
    OnWindowClose(525, OnWindowCloseMessage.class),
    OnRunFileChooser(526, OnRunFileChooserMessage.class),
    OnGetJSFunctions(527, OnGetJSFunctionsMessage.class),
    OnInvokeJSFunction(528, OnInvokeJSFunctionMessage.class),
    OnHandleDOMEvent(529, OnHandleDOMEventMessage.class),
    OnConsoleMessage(530, OnConsoleMessage.class),
    OnHandleLoadMessage(531, OnHandleLoadMessage.class),
    OnHelloMessage(532, OnHelloMessage.class),
    OnStatusChangeMessage(533, OnStatusChangeMessage.class),
    OnCacheClearMessage(534, OnCacheClearMessage.class),
    OnSelectClientCertificateMessage(535, OnSelectClientCertificateMessage.class),
    OnAllowCertificateErrorMessage(536, OnAllowCertificateErrorMessage.class),
    OnBeforeUrlRequest(537, OnBeforeURLRequestMessage.class),
    OnBeforeSendHeaders(538, OnBeforeSendHeadersMessage.class),
    OnHeadersReceived(539, OnHeadersReceivedMessage.class),
    OnSendHeaders(540, OnSendHeadersMessage.class),
    OnBeforeRedirect(541, OnBeforeRedirectMessage.class),
    OnResponseStarted(542, OnResponseStartedMessage.class),
    OnCompleted(543, OnCompletedMessage.class),
    OnPACScriptError(544, OnPACScriptErrorMessage.class),
    OnDidCommitProvisionalLoadForFrame(545, OnDidCommitProvisionalLoadForFrameMessage.class),
    OnStartDragging(546, OnStartDraggingMessage.class),
    OnSearchComplete(547, OnSearchCompleteMessage.class),
    OnFormRepostWarningShow(548, OnFormRepostWarningShowMessage.class),
    OnGetParentForWindowlessPlugin(549, OnGetParentForWindowlessPluginMessage.class),
    OnRequestPluginState(550, OnRequestPluginStateMessage.class),
    OnCanGetCookies(551, OnCanGetCookiesMessage.class),
    OnCanSetCookies(552, OnCanSetCookiesMessage.class),
    OnRequestPrintSettings(553, OnRequestPrintSettingsMessage.class),
    /**
     * The last constant ends the list with the semicolon. A new callback goes before it and needs
     * a code above 500 that no other constant uses, because from(int) returns the first match.
     */
    OnPrintingDone(554, OnPrintingDoneMessage.class);

    /**
     * The integer code for this type, read by isCallback and matched by from(int). Codes must be
     * distinct, or from(int) silently returns the earlier constant.
     */
    private final int value;
    /**
     * The concrete Message subclass for this type. from(Class) compares it with equals, so a
     * subclass of it does not match.
     */
    private final Class<? extends Message> messageClass;

    MessageType(int value, Class<? extends Message> messageClass) {
        this.value = value;
        this.messageClass = messageClass;
    }

    /**
     * Returns the number that from(int) takes, so from(t.getValue()) gives back t as long as codes
     * stay unique.
     */
    public final int getValue() {
        return value;
    }

    // Callback messages have values greater than 500.
    public final boolean isCallback() {
        // For example, Ping (82) gives false and OnPaint (502) gives true; the test looks only at
        // the code, not at the group the constant is declared in.
        return value > 500;
    }

    /**
     * Read by from(Class) for the reverse lookup from class to constant.
     */
    public final Class<? extends Message> getMessageClass() {
        return messageClass;
    }

    /**
     * A linear scan over values(), which returns a fresh copy of the array on each call, so each
     * lookup costs O(n) in the number of constants. It returns null when no constant has the code:
     * from(12) yields GetTitle, while from(9999) yields null, so callers must check for null.
     */
    public static MessageType from(int type) {
        MessageType[] values = MessageType.values();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, valuesLength = values.length; i < valuesLength; i++) {
            MessageType messageType = values[i];
            if (messageType.getValue() == type) {
                return messageType;
            }
        }

        return null;
    }

    /**
     * Matches by exact Class equality, in declaration order. Unlike from(int), an unmapped class
     * throws IllegalArgumentException naming that class, and a null clazz fails with
     * NullPointerException at the equals call.
     */
    public static MessageType from(Class<? extends Message> clazz) {
        MessageType[] values = MessageType.values();
        for (MessageType value : values) {
            if (clazz.equals(value.getMessageClass())) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported message type " + clazz.getName());
    }

    @Override
    public final String toString() {
        return name();
    }
}
