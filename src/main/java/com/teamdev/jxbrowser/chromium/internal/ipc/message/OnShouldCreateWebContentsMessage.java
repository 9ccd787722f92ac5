/*
 * Carries a frame name and a target URL together with a shouldCreate flag, all as @MessageField
 * data. Unlike the other fields, shouldCreate has a setter, so the answer can be changed on the
 * same instance after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether a popup window may be created; sent back with shouldCreate set.
 */
public class OnShouldCreateWebContentsMessage extends DataMessage {
    @MessageField
    private String frameName;
    @MessageField
    private String targetURL;
    @MessageField
    private boolean shouldCreate;

    /**
     * shouldCreate starts false here, and both strings start null.
     */
    public OnShouldCreateWebContentsMessage(int uid) {
        super(uid);
    }

    public OnShouldCreateWebContentsMessage(int uid, String frameName, String targetURL,
                                            boolean shouldCreate) {
        super(uid);
        this.frameName = frameName;
        this.targetURL = targetURL;
        this.shouldCreate = shouldCreate;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public boolean isShouldCreate() {
        return shouldCreate;
    }

    /**
     * This is the only mutator; frameName and targetURL stay as constructed.
     */
    public void setShouldCreate(boolean shouldCreate) {
        this.shouldCreate = shouldCreate;
    }

    @Override
    public String toString() {
        return "OnShouldCreateWebContentsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameName='" + frameName + '\'' +
               ", targetURL='" + targetURL + '\'' +
               ", shouldCreate=" + shouldCreate +
               '}';
    }
}
