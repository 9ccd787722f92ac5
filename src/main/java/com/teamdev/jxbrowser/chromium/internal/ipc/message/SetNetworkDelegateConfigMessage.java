/*
 * Sends settings for network delegate callbacks in one browser context: a browserContextId and
 * nine flags, one per callback, each true when that callback is marked disabled. The full
 * constructor takes the flags in a fixed order and stores them, and the getters only read them
 * back, with getBrowserContextId placed last. toString lists the values in field order.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class SetNetworkDelegateConfigMessage extends DataMessage {
    /**
     * browserContextId identifies the browser context the nine flags are for, and it is 0 when
     * only the uid was given.
     */
    @MessageField
    private int browserContextId;
    /**
     * Each flag is negative in sense: true marks that callback disabled, so the Java default of
     * false marks none of them disabled.
     */
    @MessageField
    private boolean onBeforeURLRequestDisabled;
    @MessageField
    private boolean onBeforeSendHeadersDisabled;
    @MessageField
    private boolean onSendHeadersDisabled;
    @MessageField
    private boolean onHeadersReceivedDisabled;
    @MessageField
    private boolean onBeforeRedirectDisabled;
    @MessageField
    private boolean onResponseStartedDisabled;
    @MessageField
    private boolean onCompletedDisabled;
    @MessageField
    private boolean onPACScriptErrorDisabled;
    @MessageField
    private boolean onAuthRequiredDisabled;

    /**
     * Without the flags, all nine are false, so a message built this way disables no callback.
     */
    public SetNetworkDelegateConfigMessage(int uid) {
        super(uid);
    }

    /**
     * Nine booleans in a row are easy to misorder. They are stored as onBeforeURLRequest,
     * onBeforeSendHeaders, onSendHeaders, onHeadersReceived, onBeforeRedirect, onResponseStarted,
     * onCompleted, onPACScriptError and onAuthRequired, and a swap compiles without warning.
     */
    public SetNetworkDelegateConfigMessage(int uid,
                                           int browserContextId,
                                           boolean onBeforeURLRequestDisabled,
                                           boolean onBeforeSendHeadersDisabled,
                                           boolean onSendHeadersDisabled,
                                           boolean onHeadersReceivedDisabled,
                                           boolean onBeforeRedirectDisabled,
                                           boolean onResponseStartedDisabled,
                                           boolean onCompletedDisabled,
                                           boolean onPACScriptErrorDisabled,
                                           boolean onAuthRequiredDisabled) {
        super(uid);
        this.browserContextId = browserContextId;
        this.onBeforeURLRequestDisabled = onBeforeURLRequestDisabled;
        this.onBeforeSendHeadersDisabled = onBeforeSendHeadersDisabled;
        this.onSendHeadersDisabled = onSendHeadersDisabled;
        this.onHeadersReceivedDisabled = onHeadersReceivedDisabled;
        this.onBeforeRedirectDisabled = onBeforeRedirectDisabled;
        this.onResponseStartedDisabled = onResponseStartedDisabled;
        this.onCompletedDisabled = onCompletedDisabled;
        this.onPACScriptErrorDisabled = onPACScriptErrorDisabled;
        this.onAuthRequiredDisabled = onAuthRequiredDisabled;
    }

    public boolean isOnBeforeURLRequestDisabled() {
        return onBeforeURLRequestDisabled;
    }

    public boolean isOnBeforeSendHeadersDisabled() {
        return onBeforeSendHeadersDisabled;
    }

    public boolean isOnSendHeadersDisabled() {
        return onSendHeadersDisabled;
    }

    public boolean isOnHeadersReceivedDisabled() {
        return onHeadersReceivedDisabled;
    }

    public boolean isOnBeforeRedirectDisabled() {
        return onBeforeRedirectDisabled;
    }

    public boolean isOnResponseStartedDisabled() {
        return onResponseStartedDisabled;
    }

    public boolean isOnCompletedDisabled() {
        return onCompletedDisabled;
    }

    public boolean isOnPACScriptErrorDisabled() {
        return onPACScriptErrorDisabled;
    }

    public boolean isOnAuthRequiredDisabled() {
        return onAuthRequiredDisabled;
    }

    /**
     * browserContextId is declared first among the fields but read by the last getter, and the
     * order has no effect on the stored value.
     */
    public int getBrowserContextId() {
        return browserContextId;
    }

    /**
     * For example, with only onCompletedDisabled true, the output shows onCompletedDisabled=true
     * and the other eight flags as false.
     */
    @Override
    public String toString() {
        return "SetNetworkDelegateConfigMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", onBeforeURLRequestDisabled=" + onBeforeURLRequestDisabled +
               ", onBeforeSendHeadersDisabled=" + onBeforeSendHeadersDisabled +
               ", onSendHeadersDisabled=" + onSendHeadersDisabled +
               ", onHeadersReceivedDisabled=" + onHeadersReceivedDisabled +
               ", onBeforeRedirectDisabled=" + onBeforeRedirectDisabled +
               ", onResponseStartedDisabled=" + onResponseStartedDisabled +
               ", onCompletedDisabled=" + onCompletedDisabled +
               ", onPACScriptErrorDisabled=" + onPACScriptErrorDisabled +
               ", onAuthRequiredDisabled=" + onAuthRequiredDisabled +
               '}';
    }
}
