/*
 * Keeps cookies in a node under the user root of java.util.prefs Preferences, whose path is passed
 * in encoded form and decoded on every access. exists and create check for and make the node. load
 * turns each key into a cookie name and its value into a version and expiry, adding them to the
 * inherited list. store writes the list back, encoding keys and values, so load must decode with
 * the same codec.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/**
 * Stores cookies using textual cookie storages e.g. Preferences.
 */
final class PreferencesCookieStorage extends CookieStorage2 {

    private final String nodePath;

    PreferencesCookieStorage(String nodePath) {
        this.nodePath = nodePath;
    }

    final boolean create() {
        Preferences prefs = Preferences.userRoot();
        Preferences node = prefs.node(StringCodec.decode(nodePath));
        try {
            // Getting the node makes it only in memory; flush persists it, and any failure is
            // reported as false, not thrown.
            node.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    final void load() {
        try {
            Preferences prefs = Preferences.userRoot();
            Preferences node = prefs.node(StringCodec.decode(nodePath));
            String[] keys = node.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String name = StringCodec.decode(key);
                String value = StringCodec.decode(node.get(key, ""));
                // stored value has the form "version:expiry"
                StringTokenizer st = new StringTokenizer(value, ":");
                // Entries without both a version token and an expiry token are skipped.
                if (st.hasMoreTokens()) {
                    String version = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String expiry = st.nextToken();
                        // A version that is not an integer throws here, and the outer catch then
                        // ends the loop, so later keys stay unread.
                        addCookie(new Cookie2(name, version, expiry));
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable node leaves the storage as loaded so far
        }
    }

    final void store() {
        try {
            Preferences prefs = Preferences.userRoot();
            Preferences node = prefs.node(StringCodec.decode(nodePath));
            int size = size();
            for (int i = 0; i < size; i++) {
                Cookie2 cookie = getCookie(i);
                StringBuffer sb = new StringBuffer();
                // Written as version, colon, formatted expiry, the form load splits; a cookie of
                // the same name overwrites its earlier key.
                sb.append(cookie.getVersion()).append(':').append(cookie.formatExpiry());
                node.put(StringCodec.encode(cookie.getName()), StringCodec.encode(sb.toString()));
                node.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final boolean exists() {
        try {
            Preferences prefs = Preferences.userRoot();
            // Only the node's presence is checked, so an empty node counts as existing.
            return prefs.nodeExists(StringCodec.decode(nodePath));
        } catch (Exception e) {
            // Backing-store errors count as absent, which makes CookieManager create the node and
            // store its cookie.
            return false;
        }
    }
}
