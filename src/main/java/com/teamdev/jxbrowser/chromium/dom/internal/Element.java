/*
 * Serves attribute and inner HTML calls for an element node by posting an ElementGetSetMessage
 * whose flag selects the operation. Fields an operation does not use are sent as empty strings.
 * Reads return the reply's return value, while writes and the attribute test return its success
 * flag. Names, values and HTML are checked for null, and names and attribute values also for
 * emptiness, before any request goes out.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ElementGetSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class Element extends Node implements DOMElement {
    /**
     * Always typed ElementNode, matching how DOMFactory.createElement builds it.
     */
    public Element(long nodePtr, DOMFactory factory, DOMContext context) {
        super(nodePtr, factory, context, DOMNodeType.ElementNode);
    }

    public synchronized String getAttribute(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty.");
        }
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.GetAttr, getPtr(),
                name, "", false));
        return message.getReturnValue();
    }

    /**
     * An empty value is rejected, so this method cannot set an attribute to an empty string.
     */
    public synchronized boolean setAttribute(String name, String value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty.");
        }
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The value parameter cannot be null or empty.");
        }
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.SetAttr, getPtr(),
                name, value, false));
        return message.isSuccess();
    }

    public synchronized void removeAttribute(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty.");
        }
        // Returns nothing; the reply to this request is not read.
        post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.RemoveAttr, getPtr(),
                name, "", false));
    }

    public synchronized boolean hasAttribute(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty.");
        }
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.HasAttr, getPtr(), name,
                "", false));
        // For HasAttr, the reply's success flag carries the answer.
        return message.isSuccess();
    }

    public synchronized Map<String, String> getAttributes() {
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.GetAttributes,
                getPtr(), "", "", false));
        // Entries go into a HashMap, so attribute order is not kept, and a key seen twice keeps
        // its last value.
        Map<String, String> out = new HashMap<>();
        /*
         * The string representation is the following:
         * key:value|key:value|key:value|...
         */
        StringTokenizer tokenizer = new StringTokenizer(message.getReturnValue(), "|");
        String key = null;
        while (tokenizer.hasMoreTokens()) {
            String entry = tokenizer.nextToken();
            // Splits on the first colon only, so "style:a:b" gives key "style" and value "a:b". An
            // entry without a colon is the rest of the previous value, which held a '|'.
            int pos = entry.indexOf(':');
            // Tracing "id:x|title:a|b|class:c": id maps to x and title to a; then "b" has no colon
            // and extends title to "a|b"; finally class maps to c.
            if (pos == -1 && key != null) {
                out.put(key, out.get(key) + '|' + entry);
                continue;
            }
            key = entry.substring(0, pos);
            String value = entry.substring(pos + 1);
            out.put(key, value);
        }
        return out;
    }

    public synchronized String getInnerHTML() {
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.GetInnerHTML, getPtr(), "",
                "", false));
        return message.getReturnValue();
    }

    public synchronized boolean setInnerHTML(String html) {
        // Only null is rejected here; an empty string is sent as the new HTML.
        if (html == null) {
            throw new IllegalArgumentException("The html parameter cannot be null.");
        }
        ElementGetSetMessage message = post(new ElementGetSetMessage(
                MessageUIDGenerator.generate(), ElementGetSetMessage.Flag.SetInnerHTML, getPtr(),
                "", html, false));
        return message.isSuccess();
    }
}
