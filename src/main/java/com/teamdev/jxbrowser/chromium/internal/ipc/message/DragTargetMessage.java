/*
 * Describes one step of a drag over the view: the phase (Flag), the pointer position in view and
 * screen coordinates, the drag operation, the key modifiers and the dragged URL, text and HTML.
 * Both enums are stored as their int values. getFlag() and getOperation() convert them back
 * through each enum's valueOf(int), which throws IllegalArgumentException for a number that
 * matches no constant. The uid-only constructor leaves flag and operation at 0, which convert back
 * to DragTargetDragEnter and WebDragOperationNone.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A drag entering, moving over, dropping on or leaving the view, with the dragged data.
 */
public class DragTargetMessage extends DataMessage {
    @MessageField
    private int flag;
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int screenX;
    @MessageField
    private int screenY;
    @MessageField
    private int operation;
    @MessageField
    private int keyModifiers;
    @MessageField
    private String url;
    @MessageField
    private String urlTitle;
    @MessageField
    private String text;
    @MessageField
    private String html;
    @MessageField
    private String htmlBaseURL;

    public DragTargetMessage(int uid) {
        super(uid);
    }

    /**
     * Throws NullPointerException if flag or operation is null, because each is unwrapped with
     * getValue() before it is stored.
     */
    public DragTargetMessage(int uid, Flag flag, int x, int y, int screenX, int screenY,
                             WebDragOperation operation, int keyModifiers, String url,
                             String urlTitle, String text, String html, String htmlBaseURL) {
        super(uid);
        this.flag = flag.getValue();
        this.x = x;
        this.y = y;
        this.screenX = screenX;
        this.screenY = screenY;
        this.operation = operation.getValue();
        this.keyModifiers = keyModifiers;
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.htmlBaseURL = htmlBaseURL;
    }

    public Flag getFlag() {
        // Converts on every call, with nothing cached. A stored number outside 0 to 3 makes this
        // throw instead of returning null.
        return Flag.valueOf(flag);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public WebDragOperation getOperation() {
        // Only 0, 1 and 16 convert back. A combined mask such as 17 (1 for copy plus 16 for move)
        // has no constant, so this throws IllegalArgumentException.
        return WebDragOperation.valueOf(operation);
    }

    public int getKeyModifiers() {
        return keyModifiers;
    }

    public String getURL() {
        return url;
    }

    public String getURLTitle() {
        return urlTitle;
    }

    public String getText() {
        return text;
    }

    public String getHTML() {
        return html;
    }

    public String getHTMLBaseURL() {
        return htmlBaseURL;
    }

    @Override
    public String toString() {
        // Prints flag and operation as raw ints, not as enum names, so it does not throw even for
        // a number the getters would reject.
        return "DragTargetMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", x=" + x +
               ", y=" + y +
               ", screenX=" + screenX +
               ", screenY=" + screenY +
               ", operation=" + operation +
               ", keyModifiers=" + keyModifiers +
               ", url='" + url + '\'' +
               ", urlTitle='" + urlTitle + '\'' +
               ", text='" + text + '\'' +
               ", html='" + html + '\'' +
               ", htmlBaseURL='" + htmlBaseURL + '\'' +
               '}';
    }

    /**
     * Each constant carries an explicit value from 0 to 3 instead of using ordinal(), so
     * reordering the constants does not change the numbers that are stored.
     */
    public enum Flag {
        DragTargetDragEnter(0),
        DragTargetDragOver(1),
        DragTargetDrop(2),
        DragTargetDragLeave(3);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches the four constants in turn. This static overload is separate from the built-in
         * valueOf(String), which looks a constant up by its name.
         */
        public static Flag valueOf(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    /**
     * The drag operations a drop may perform; values are bits as in the engine's operation mask.
     */
    public enum WebDragOperation {
        WebDragOperationNone(0),
        WebDragOperationCopy(1),
        WebDragOperationMove(16);

        private final int value;

        WebDragOperation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WebDragOperation valueOf(int value) {
            for (WebDragOperation operation : values()) {
                if (operation.value == value) {
                    return operation;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
