/*
 * Carries a request's browser context id, URL and method, together with newLocation, postData,
 * fileList and two header strings. Four fields have setters and can be replaced after
 * construction: newLocation, postData, fileList and overrideHeaders. browserContextId, url, method
 * and originalHeaders have getters only.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeURLRequestMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private String newLocation;
    @MessageField
    private String postData;
    @MessageField
    private String fileList;
    @MessageField
    private String originalHeaders;
    @MessageField
    private String overrideHeaders;

    /**
     * Leaves browserContextId at 0 and every string field null.
     */
    public OnBeforeURLRequestMessage(int uid) {
        super(uid);
    }

    /**
     * Arguments are assigned in parameter order, and seven of them are Strings. Swapping two of
     * them still compiles but stores each value in the wrong field.
     */
    public OnBeforeURLRequestMessage(int uid,
                                     int browserContextId, String url, String method, String newLocation,
                                     String postData, String fileList, String originalHeaders, String overrideHeaders) {
        super(uid);

        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.newLocation = newLocation;
        this.postData = postData;
        this.fileList = fileList;
        this.originalHeaders = originalHeaders;
        this.overrideHeaders = overrideHeaders;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getURL() {
        return url;
    }

    public String getNewLocation() {
        return newLocation;
    }

    /**
     * Overwrites whatever the constructor stored; getNewLocation then returns the new value.
     */
    public void setNewLocation(String newLocation) {
        this.newLocation = newLocation;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * The value is stored without any check, so null is accepted.
     */
    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public String getFileList() {
        return fileList;
    }

    public String getOriginalHeaders() {
        return originalHeaders;
    }

    public String getMethod() {
        return method;
    }

    public String getOverrideHeaders() {
        return overrideHeaders;
    }

    public void setOverrideHeaders(String overrideHeaders) {
        this.overrideHeaders = overrideHeaders;
    }

    @Override
    public String toString() {
        // url, method and newLocation print unquoted, while the last four strings are wrapped in
        // single quotes.
        return "OnBeforeURLRequestMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", url=" + url +
                ", method=" + method +
                ", newLocation=" + newLocation +
                ", postData='" + postData + '\'' +
                ", fileList='" + fileList + '\'' +
                ", originalHeaders='" + originalHeaders + '\'' +
                ", overrideHeaders='" + overrideHeaders + '\'' +
                '}';
    }
}
