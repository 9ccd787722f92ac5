/*
 * Data message describing one load: its URL, two integer codes for load type and policy, and
 * whether it is a redirect or a back/forward navigation. The cancel flag is the only field with a
 * setter. A holder of the instance can flip it after construction, while every other value stays
 * as the constructor left it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnHandleLoadMessage extends DataMessage {

    @MessageField
    private String url;
    @MessageField
    private int loadType;
    @MessageField
    private int loadPolicy;
    @MessageField
    private boolean isRedirect;
    @MessageField
    private boolean isBackForward;

    /**
     * The one mutable field: setCancel changes it on this same instance, and isCancel reads it
     * back.
     */
    @MessageField
    private boolean cancel;

    /**
     * Leaves every field at its Java default: url null, both ints 0, and all three flags false.
     */
    public OnHandleLoadMessage(int uid) {
        super(uid);
    }

    /**
     * The uid comes first and goes to the superclass; the rest are copied as given, with no
     * null or range checks.
     */
    public OnHandleLoadMessage(int uid, String url, int loadType, int loadPolicy,
                               boolean isRedirect, boolean isBackForward, boolean cancel) {
        super(uid);
        this.url = url;
        this.loadType = loadType;
        this.loadPolicy = loadPolicy;
        this.isRedirect = isRedirect;
        this.isBackForward = isBackForward;
        this.cancel = cancel;
    }

    public String getURL() {
        return url;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getLoadPolicy() {
        return loadPolicy;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public boolean isBackForward() {
        return isBackForward;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Lists isBackForward before isRedirect, the reverse of field order, and single-quotes the
     * URL; a null url prints as 'null'.
     */
    @Override
    public String toString() {
        return "OnHandleLoadMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               ", loadType=" + loadType +
               ", loadPolicy=" + loadPolicy +
               ", isBackForward=" + isBackForward +
               ", isRedirect=" + isRedirect +
               ", cancel=" + cancel +
               '}';
    }
}
