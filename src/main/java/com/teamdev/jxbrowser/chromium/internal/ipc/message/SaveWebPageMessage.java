/*
 * Carries a file path, a directory path and an int save type as @MessageField data, plus a boolean
 * result. The four-argument constructor builds the request and leaves result false. The
 * five-argument one also sets result, so one instance can hold the same paths and type with the
 * outcome attached.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine to save the page; the reply tells whether saving started.
 */
public class SaveWebPageMessage extends DataMessage {
    @MessageField
    private String filePath;
    @MessageField
    private String dirPath;
    @MessageField
    private int saveType;
    /**
     * Read by getResult rather than by an is-prefixed getter.
     */
    @MessageField
    private boolean result;

    /**
     * Both paths start null, saveType 0 and result false.
     */
    public SaveWebPageMessage(int uid) {
        super(uid);
    }

    public SaveWebPageMessage(int uid, String filePath, String dirPath, int saveType) {
        super(uid);
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.saveType = saveType;
    }

    public SaveWebPageMessage(int uid, String filePath, String dirPath, int saveType,
                              boolean result) {
        super(uid);
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.saveType = saveType;
        this.result = result;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getSaveType() {
        return saveType;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SaveWebPageMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", filePath='" + filePath + '\'' +
               ", dirPath='" + dirPath + '\'' +
               ", saveType=" + saveType +
               ", result=" + result +
               '}';
    }
}
