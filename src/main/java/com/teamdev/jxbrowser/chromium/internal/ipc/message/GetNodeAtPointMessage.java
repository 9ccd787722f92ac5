/*
 * Pairs the probed point (x, y) with what was found there: the node as a string, a long URL
 * element pointer, a local point, and absolute image and link URLs. The node travels as text while
 * urlElementPtr is a long, so the two pointers use different encodings. The class does no parsing.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the node at a point; the reply carries the node as "ptr,nodeType" and link data.
 */
public class GetNodeAtPointMessage extends DataMessage {
    @MessageField
    private int x;
    @MessageField
    private int y;
    /**
     * A string rather than a long because it carries the node type next to the pointer, e.g.
     * "12345,1".
     */
    @MessageField
    private String nodePtr;
    @MessageField
    private long urlElementPtr;
    /**
     * localX and localY are kept apart from x and y; this class does not relate or convert them.
     */
    @MessageField
    private int localX;
    @MessageField
    private int localY;
    @MessageField
    private String absoluteImageURL;
    @MessageField
    private String absoluteLinkURL;

    public GetNodeAtPointMessage(int uid) {
        super(uid);
    }

    /**
     * Eight values follow uid: x and y first, then the results in field order.
     */
    public GetNodeAtPointMessage(int uid, int x, int y, String nodePtr, long urlElementPtr, int localX,
                                 int localY, String absoluteImageURL, String absoluteLinkURL) {
        super(uid);
        this.x = x;
        this.y = y;
        this.nodePtr = nodePtr;
        this.urlElementPtr = urlElementPtr;
        this.localX = localX;
        this.localY = localY;
        this.absoluteImageURL = absoluteImageURL;
        this.absoluteLinkURL = absoluteLinkURL;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Returns the combined text as is; the caller must split off the node type at the comma.
     */
    public String getNodePtr() {
        return nodePtr;
    }

    public long getURLElementPtr() {
        return urlElementPtr;
    }

    public int getLocalX() {
        return localX;
    }

    public int getLocalY() {
        return localY;
    }

    public String getAbsoluteImageURL() {
        return absoluteImageURL;
    }

    public String getAbsoluteLinkURL() {
        return absoluteLinkURL;
    }

    @Override
    public String toString() {
        return "GetNodeAtPointMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", x=" + x +
               ", y=" + y +
               ", nodePtr='" + nodePtr + '\'' +
               ", urlElementPtr=" + urlElementPtr +
               ", localX=" + localX +
               ", localY=" + localY +
               ", absoluteImageURL='" + absoluteImageURL + '\'' +
               ", absoluteLinkURL='" + absoluteLinkURL + '\'' +
               '}';
    }
}
