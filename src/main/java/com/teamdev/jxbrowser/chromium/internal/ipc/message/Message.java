package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The root of all IPC messages. A message is identified by its type and uid; a reply is a message
 * of the same type with the same uid.
 * <p/>
 * The wire format lives here: a frame is an int with the length of the rest of the frame, the
 * {@link MessageType} value, the uid, then every {@link MessageField} field, superclass fields
 * first, in declaration order. Ints, longs, doubles and booleans are written as by
 * {@link DataOutputStream}; a String or byte[] is its length (-1 for null) followed by its bytes
 * (UTF-8 for strings).
 */
public abstract class Message {

    /**
     * Caches each class's list of wire fields, built once by reflection. Two threads may build the
     * same list at once; both lists are equal, so the later put replaces like with like.
     */
    private static final Map<Class<?>, List<Field>> fieldsCache =
            new ConcurrentHashMap<Class<?>, List<Field>>();

    private final int uid;

    protected Message(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }

    public MessageType getType() {
        return MessageType.from(getClass());
    }

    /**
     * Returns the whole frame of this message.
     */
    public byte[] toBytes() {
        try {
            // The body is built first because the frame starts with its size, and the prefix does
            // not count itself. Example: type, uid and one int field make a 12-byte body and a
            // 16-byte frame.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeInt(getType().getValue());
            out.writeInt(uid);
            for (Field field : getFields(getClass())) {
                writeField(out, field.getType(), field.get(this));
            }
            out.flush();
            ByteArrayOutputStream frame = new ByteArrayOutputStream(body.size() + 4);
            DataOutputStream frameOut = new DataOutputStream(frame);
            frameOut.writeInt(body.size());
            body.writeTo(frameOut);
            frameOut.flush();
            return frame.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to serialize message " + getClass().getName(), e);
        }
    }

    /**
     * Reads a message from the frame body (type, uid and fields). Returns null for an unknown
     * type.
     */
    static Message read(DataInputStream in) throws Exception {
        // uid is read before the type check so the stream follows the layout. For an unknown type
        // the fields are left unread; MessagesBufferIterator has already moved past the whole
        // frame.
        MessageType type = MessageType.from(in.readInt());
        int uid = in.readInt();
        if (type == null) {
            return null;
        }
        Class<? extends Message> messageClass = type.getMessageClass();
        // Every message class needs a public constructor taking only the uid; getConstructor finds
        // only public ones.
        Message message = messageClass.getConstructor(int.class).newInstance(uid);
        for (Field field : getFields(messageClass)) {
            field.set(message, readField(in, field.getType()));
        }
        return message;
    }

    private static List<Field> getFields(Class<?> messageClass) {
        List<Field> result = fieldsCache.get(messageClass);
        if (result == null) {
            result = new ArrayList<Field>();
            // The recursion puts superclass fields first and stops at Object, whose superclass is
            // null.
            if (messageClass.getSuperclass() != null) {
                result.addAll(getFields(messageClass.getSuperclass()));
            }
            for (Field field : messageClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(MessageField.class)
                        && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            fieldsCache.put(messageClass, result);
        }
        return result;
    }

    private static void writeField(DataOutputStream out, Class<?> type, Object value)
            throws IOException {
        if (type == int.class) {
            // The value comes from Field.get, so primitives arrive boxed and are never null.
            out.writeInt((Integer) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == double.class) {
            out.writeDouble((Double) value);
        } else if (type == String.class) {
            // The length is the UTF-8 byte count, not the char count: "é" is one char but two
            // bytes.
            writeBytes(out, value == null ? null : ((String) value).getBytes("UTF-8"));
        } else if (type == byte[].class) {
            writeBytes(out, (byte[]) value);
        } else {
            throw new IllegalArgumentException("Unsupported field type " + type);
        }
    }

    private static Object readField(DataInputStream in, Class<?> type) throws IOException {
        if (type == int.class) {
            return in.readInt();
        } else if (type == long.class) {
            return in.readLong();
        } else if (type == boolean.class) {
            return in.readBoolean();
        } else if (type == double.class) {
            return in.readDouble();
        } else if (type == String.class) {
            byte[] bytes = readBytes(in);
            return bytes == null ? null : new String(bytes, "UTF-8");
        } else if (type == byte[].class) {
            return readBytes(in);
        }
        throw new IllegalArgumentException("Unsupported field type " + type);
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            // -1 marks null, so an empty string (length 0) and null stay distinct on the wire.
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative length reads back as null, not only -1.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // readFully throws EOFException if the frame ends before length bytes are read; the
        // iterator then logs the error and skips the frame.
        in.readFully(bytes);
        return bytes;
    }
}
