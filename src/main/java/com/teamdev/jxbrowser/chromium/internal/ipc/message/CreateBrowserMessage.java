/*
 * Bundles what the engine needs to start one browser: the channel to connect back on, the browser
 * context it belongs to, three storage directories, the accept-language value and a proxy setup.
 * It is a plain holder. The ten-argument constructor copies each value with no checks, the getters
 * return the values unchanged, and toString prints every field, quoting the strings.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine to create a browser that connects back on a Browser channel with channelId.
 */
public class CreateBrowserMessage extends DataMessage {
    @MessageField
    private int channelId;
    @MessageField
    private int browserContextId;
    @MessageField
    private String cacheDir;
    @MessageField
    private String memoryDir;
    @MessageField
    private String dataDir;
    @MessageField
    private String acceptLanguage;
    /**
     * Kept as a plain int with no enum or range check, so any number set here is stored and
     * returned as it is.
     */
    @MessageField
    private int proxyType;
    @MessageField
    private String proxyRules;
    @MessageField
    private String proxyBypassRules;
    @MessageField
    private String proxyAutoConfigURL;

    /**
     * Leaves the three int fields at 0 and all seven string fields null.
     */
    public CreateBrowserMessage(int uid) {
        super(uid);
    }

    /**
     * Argument order matters. Four Strings come in a row, then an int, then three more Strings, so
     * swapping two neighbouring arguments still compiles and shows up only in how the browser
     * behaves.
     */
    public CreateBrowserMessage(int uid, int channelId, int browserContextId, String cacheDir,
                                String memoryDir, String dataDir, String acceptLanguage, int proxyType,
                                String proxyRules, String proxyBypassRules, String proxyAutoConfigURL) {
        super(uid);
        this.channelId = channelId;
        this.browserContextId = browserContextId;
        this.cacheDir = cacheDir;
        this.memoryDir = memoryDir;
        this.dataDir = dataDir;
        this.acceptLanguage = acceptLanguage;
        this.proxyType = proxyType;
        this.proxyRules = proxyRules;
        this.proxyBypassRules = proxyBypassRules;
        this.proxyAutoConfigURL = proxyAutoConfigURL;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getMemoryDir() {
        return memoryDir;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public int getProxyType() {
        return proxyType;
    }

    public String getProxyRules() {
        return proxyRules;
    }

    public String getProxyBypassRules() {
        return proxyBypassRules;
    }

    public String getProxyAutoConfigURL() {
        return proxyAutoConfigURL;
    }

    @Override
    public String toString() {
        return "CreateBrowserMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", channelId=" + channelId +
               ", browserContextId=" + browserContextId +
               ", cacheDir='" + cacheDir + '\'' +
               ", memoryDir='" + memoryDir + '\'' +
               ", dataDir='" + dataDir + '\'' +
               ", acceptLanguage='" + acceptLanguage + '\'' +
               ", proxyType=" + proxyType +
               ", proxyRules='" + proxyRules + '\'' +
               ", proxyBypassRules='" + proxyBypassRules + '\'' +
               ", proxyAutoConfigURL='" + proxyAutoConfigURL + '\'' +
               '}';
    }
}
