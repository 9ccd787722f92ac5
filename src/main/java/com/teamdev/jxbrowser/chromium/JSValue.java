/*
 * Holds a JavaScript value as an immutable tagged pair: a kind plus a boxed payload (Boolean,
 * Double or String), with a null payload for undefined, null and object. The static factories are
 * the only way to build one. The typed getters check the kind and throw IllegalStateException on a
 * mismatch, while the is-methods just report it.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A JavaScript value: undefined, null, an object, a boolean, a number or a string. Objects carry
 * no content on the Java side.
 */
public final class JSValue {
    private enum Kind {
        UNDEFINED, NULL, OBJECT, BOOLEAN, NUMBER, STRING
    }

    private final Kind kind;
    private final Object value;

    private JSValue(Kind kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public static JSValue createUndefined() {
        return new JSValue(Kind.UNDEFINED, null);
    }

    public static JSValue createNull() {
        return new JSValue(Kind.NULL, null);
    }

    public static JSValue createObject() {
        return new JSValue(Kind.OBJECT, null);
    }

    public static JSValue create(boolean value) {
        return new JSValue(Kind.BOOLEAN, value);
    }

    public static JSValue create(double value) {
        return new JSValue(Kind.NUMBER, value);
    }

    /**
     * JavaScript has one number type, so an int gives a number.
     */
    public static JSValue create(int value) {
        // For example, create(3) stores Double 3.0, so isNumber() is true and getNumber() returns
        // 3.0.
        return create((double) value);
    }

    /**
     * A null string still gives kind STRING, and getString() then returns null.
     */
    public static JSValue create(String value) {
        return new JSValue(Kind.STRING, value);
    }

    public boolean isUndefined() {
        return kind == Kind.UNDEFINED;
    }

    public boolean isNull() {
        return kind == Kind.NULL;
    }

    public boolean isObject() {
        return kind == Kind.OBJECT;
    }

    public boolean isBoolean() {
        return kind == Kind.BOOLEAN;
    }

    public boolean isTrue() {
        // The kind is tested before the cast, so for any kind other than BOOLEAN both isTrue and
        // isFalse return false.
        return kind == Kind.BOOLEAN && (Boolean) value;
    }

    public boolean isFalse() {
        return kind == Kind.BOOLEAN && !(Boolean) value;
    }

    public boolean isNumber() {
        return kind == Kind.NUMBER;
    }

    public boolean isString() {
        return kind == Kind.STRING;
    }

    public boolean getBoolean() {
        check(Kind.BOOLEAN);
        return (Boolean) value;
    }

    public double getNumber() {
        check(Kind.NUMBER);
        return (Double) value;
    }

    public String getString() {
        check(Kind.STRING);
        return (String) value;
    }

    private void check(Kind expected) {
        if (kind != expected) {
            // For example, getString() on create(1) throws with "The value is NUMBER, not STRING."
            throw new IllegalStateException("The value is " + kind + ", not " + expected + ".");
        }
    }
}
