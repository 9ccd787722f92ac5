/*
 * Checks that messages of several kinds, written back to back with toBytes into one buffer, come
 * out of MessagesBufferIterator in the same order with the same class, uid and bytes. A cut-off
 * frame at the end must stay in the iterator as left bytes. Decoded fields are then spot-checked:
 * empty and null strings, non-ASCII text, signed bytes, enums and preferences. A second test
 * checks that MessageType lookups by value and by message class give back each constant.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MessageWireTest {

    @Test
    public void messagesOfEveryShapeSurviveFraming() throws Exception {
        BrowserPreferences preferences = new BrowserPreferences();
        preferences.setDefaultEncoding("UTF-8");
        preferences.setJavaScriptEnabled(true);
        preferences.setAllowRunningInsecureContent(true);
        // The values cover edge cases of the wire format: a negative and the largest long, an
        // empty next to a null string, non-ASCII characters, bytes at both ends of the signed
        // range, enum fields and a message built from a uid alone.
        List<Message> sent = Arrays.<Message>asList(
                new GetXPathRequestResultMessage(7, -5L, 3, "", 2, 1.5, true, null, Long.MAX_VALUE,
                        -1L, "1,1;2,3 \u00e9\u4e2d"),
                new OnCursorChangeMessage(8, 4, new byte[]{0, -1, 127, -128}, 2, 1),
                new DragTargetMessage(9, DragTargetMessage.Flag.DragTargetDrop, 1, 2, 3, 4,
                        DragTargetMessage.WebDragOperation.WebDragOperationMove, 0, "", null,
                        "t", "<b>", "about:blank"),
                new OnHandleDOMEventMessage(10, "click", 11L, 12L, 2, 13L, 1L, true, false),
                new UpdateWebPreferencesMessage(11, preferences),
                new ContinuePendingReloadMessage(12));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (Message message : sent) {
            buffer.write(message.toBytes());
        }
        // The first 10 bytes of one more message form a frame that is not complete, so the
        // iterator must not return it but keep it for getLeftBytes.
        byte[] partial = Arrays.copyOf(new OnHelloMessage(13, "hello").toBytes(), 10);
        buffer.write(partial);

        MessagesBufferIterator iterator = new MessagesBufferIterator(buffer.toByteArray());
        List<Message> received = new ArrayList<Message>();
        while (iterator.hasNext()) {
            received.add(iterator.next());
        }
        assertEquals(sent.size(), received.size());
        for (int i = 0; i < sent.size(); i++) {
            assertSame(sent.get(i).getClass(), received.get(i).getClass());
            assertEquals(sent.get(i).getUID(), received.get(i).getUID());
            // Comparing the re-encoded bytes checks every field of each message, not only the ones
            // asserted below.
            assertArrayEquals(sent.get(i).toBytes(), received.get(i).toBytes());
        }
        assertArrayEquals(partial, iterator.getLeftBytes());

        GetXPathRequestResultMessage xpath = (GetXPathRequestResultMessage) received.get(0);
        // The empty string must come back empty and the null string null, so the encoding keeps
        // the two apart.
        assertEquals("", xpath.getErrorMsg());
        assertNull(xpath.getStringValue());
        assertEquals(1.5, xpath.getNumberValue(), 0);
        assertEquals("1,1;2,3 \u00e9\u4e2d", xpath.getSnapshotNodes());
        assertArrayEquals(new byte[]{0, -1, 127, -128},
                ((OnCursorChangeMessage) received.get(1)).getPixels());
        DragTargetMessage drag = (DragTargetMessage) received.get(2);
        assertSame(DragTargetMessage.Flag.DragTargetDrop, drag.getFlag());
        assertSame(DragTargetMessage.WebDragOperation.WebDragOperationMove, drag.getOperation());
        // The cast shows the decoded OnHandleDOMEventMessage can be read through DOMEventMessage,
        // with its type still OnHandleDOMEvent.
        DOMEventMessage event = (DOMEventMessage) received.get(3);
        assertEquals(MessageType.OnHandleDOMEvent, event.getType());
        assertEquals(11L, event.getTargetPtr());
        assertEquals(12L, event.getListenerPtr());
        BrowserPreferences read = ((UpdateWebPreferencesMessage) received.get(4)).getPreferences();
        assertEquals("UTF-8", read.getDefaultEncoding());
        assertTrue(read.isJavaScriptEnabled());
        assertTrue(read.isAllowRunningInsecureContent());
        // A preference never set on the sent object reads back false.
        assertFalse(read.isAllowDisplayingInsecureContent());
    }

    @Test
    public void messageTypeLookups() {
        // Values that name no constant, such as 35 and 600, give null rather than throwing.
        assertNull(MessageType.from(35));
        assertNull(MessageType.from(600));
        for (MessageType type : MessageType.values()) {
            // Each constant must be found both from its message class and from its numeric value.
            assertSame(type, MessageType.from(type.getMessageClass()));
            assertSame(type, MessageType.from(type.getValue()));
        }
    }
}
