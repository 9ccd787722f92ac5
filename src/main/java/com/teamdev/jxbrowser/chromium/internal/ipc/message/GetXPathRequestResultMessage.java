/*
 * Carries one XPath result over IPC. The two-argument-plus-uid constructor builds the request from
 * handle and requestType. The full constructor builds the reply with every field. Message.toBytes
 * writes the annotated fields in the order declared here, after any superclass fields.
 * Message.read calls the (int uid) constructor and then sets each field by reflection, so
 * reordering fields changes the wire layout that the other end expects.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Reads one value of an XPath result; the reply fills the requested field and errorMsg.
 */
public class GetXPathRequestResultMessage extends DataMessage {
    /**
     * Sent as an eight-byte long; the full constructor takes it back so the reply carries it
     * alongside the result.
     */
    @MessageField
    private long handle;
    @MessageField
    private int requestType;
    /**
     * A null string is written as length -1 and reads back as null, so it stays distinct from an
     * empty message.
     */
    @MessageField
    private String errorMsg;
    @MessageField
    private int resultType;
    @MessageField
    private double numberValue;
    @MessageField
    private boolean booleanValue;
    @MessageField
    private String stringValue;
    /**
     * singleNodeValue and nextItem are plain longs on the wire; their meaning is set by the peer.
     */
    @MessageField
    private long singleNodeValue;
    @MessageField
    private long nextItem;
    @MessageField
    private String snapshotNodes;

    /**
     * Message.read finds this constructor through getConstructor(int.class). If it is removed or
     * made non-public, decoding throws, and MessagesBufferIterator logs the error and skips the
     * frame.
     */
    public GetXPathRequestResultMessage(int uid) {
        super(uid);
    }

    /**
     * Every other field keeps its default of 0, 0.0, false or null and is still written, each null
     * string as length -1.
     */
    public GetXPathRequestResultMessage(int uid, long handle, int requestType) {
        super(uid);
        this.handle = handle;
        this.requestType = requestType;
    }

    public GetXPathRequestResultMessage(int uid, long handle, int requestType, String errorMsg,
                                        int resultType, double numberValue, boolean booleanValue,
                                        String stringValue, long singleNodeValue, long nextItem,
                                        String snapshotNodes) {
        super(uid);
        this.handle = handle;
        this.requestType = requestType;
        this.errorMsg = errorMsg;
        this.resultType = resultType;
        this.numberValue = numberValue;
        this.booleanValue = booleanValue;
        this.stringValue = stringValue;
        this.singleNodeValue = singleNodeValue;
        this.nextItem = nextItem;
        this.snapshotNodes = snapshotNodes;
    }

    public long getHandle() {
        return handle;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResultType() {
        return resultType;
    }

    public double getNumberValue() {
        return numberValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public long getSingleNodeValue() {
        return singleNodeValue;
    }

    public long getNextItem() {
        return nextItem;
    }

    public String getSnapshotNodes() {
        return snapshotNodes;
    }

    @Override
    public String toString() {
        return "GetXPathRequestResultMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", handle=" + handle +
               ", requestType=" + requestType +
               ", errorMsg='" + errorMsg + '\'' +
               ", resultType=" + resultType +
               ", numberValue=" + numberValue +
               ", booleanValue=" + booleanValue +
               ", stringValue='" + stringValue + '\'' +
               ", singleNodeValue=" + singleNodeValue +
               ", nextItem=" + nextItem +
               ", snapshotNodes='" + snapshotNodes + '\'' +
               '}';
    }
}
