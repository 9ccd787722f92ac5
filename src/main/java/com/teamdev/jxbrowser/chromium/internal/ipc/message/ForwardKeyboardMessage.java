/*
 * Carries one key event as plain values: the event id, the native key code, a Return flag kept
 * apart from that code, the character, the time stamp and the modifier mask.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Forwards an AWT key event to the engine.
 */
public class ForwardKeyboardMessage extends DataMessage {
    @MessageField
    private int id;
    @MessageField
    private int nativeKeyCode;
    @MessageField
    private boolean isReturn;
    /**
     * Stored as an int, not a char: the constructor widens the char argument and getCharacter
     * narrows it back.
     */
    @MessageField
    private int character;
    @MessageField
    private long when;
    @MessageField
    private int modifiers;

    public ForwardKeyboardMessage(int uid) {
        super(uid);
    }

    public ForwardKeyboardMessage(int uid, int id, int nativeKeyCode, boolean isReturn, char character,
                                  long when, int modifiers) {
        super(uid);
        this.id = id;
        this.nativeKeyCode = nativeKeyCode;
        this.isReturn = isReturn;
        // A char widens to an int in 0..65535 with no sign, so 'A' is stored as 65.
        this.character = character;
        this.when = when;
        this.modifiers = modifiers;
    }

    public int getId() {
        return id;
    }

    public int getNativeKeyCode() {
        return nativeKeyCode;
    }

    public boolean isReturn() {
        return isReturn;
    }

    /**
     * The cast keeps the low 16 bits, so any value the constructor stored comes back unchanged: 65
     * returns 'A'.
     */
    public char getCharacter() {
        return (char) character;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        // character prints as its number because the field is an int, so 'A' shows as
        // character=65.
        return "ForwardKeyboardMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", id=" + id +
               ", nativeKeyCode=" + nativeKeyCode +
               ", isReturn=" + isReturn +
               ", character=" + character +
               ", when=" + when +
               ", modifiers=" + modifiers +
               '}';
    }
}
