/*
 * Pairs a dialog id with the index of the certificate that was picked. getSelectedIndex() returns
 * the index unchanged, so -1 passes straight through as no selection. The uid-only constructor
 * leaves the index at 0, which reads as the first entry, not as none.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers OnSelectClientCertificateMessage with the chosen certificate index (-1 for none).
 */
public class CloseClientCertificateMessage extends DataMessage {
    @MessageField
    private int dialogId;
    @MessageField
    private int selectedIndex;

    public CloseClientCertificateMessage(int uid) {
        super(uid);
    }

    public CloseClientCertificateMessage(int uid, int dialogId, int selectedIndex) {
        super(uid);
        this.dialogId = dialogId;
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public String toString() {
        return "CloseClientCertificateMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", dialogId=" + dialogId +
               ", selectedIndex=" + selectedIndex +
               '}';
    }
}
