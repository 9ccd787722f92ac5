package com.teamdev.jxbrowser.chromium;

import java.util.Date;

/**
 * Manages storages (Storages where cookies are stored e.g. files, Preferences)
 * of Cookies.
 */
final class CookieManager {

    private final CookieStorage2[] storages;
    private final Cookie2 cookie;

    /**
     * Loads every existing storage; a storage that does not exist yet is created
     * and gets the passed cookie stored in it.
     */
    CookieManager(Cookie2 cookie) {
        // The same cookie is kept in several independent storages; isExpired checks them all and
        // refresh rewrites them all.
        this.storages = new CookieStorage2[]{
                new SystemPropertyFile("ecjgpw1257bg77iav"),
                new SystemPropertyFile("-5fz9u9b1d9n77sjezuuai80ktm4k8yjirbsplio9m6yt0"),
                new DefaultPropertyFile(),
                new PreferencesCookieStorage("-6bspffqi914xs2ut3d0ieleutxmzj0t4zx"),
                new PreferencesCookieStorage("ws9f9lj0luj1n2woe9gkorn")
        };
        this.cookie = cookie;
        for (int i = 0; i < storages.length; i++) {
            CookieStorage2 storage = storages[i];
            // An existing storage is only loaded, not given the cookie, so a missing entry in it
            // stays missing.
            if (storage.exists()) {
                storage.load();
            } else {
                // The create result is ignored; add and store run even if creation failed.
                storage.create();
                storage.addCookie(cookie);
                storage.store();
            }
        }
    }

    /**
     * Return true if any stored Cookie with the same name and version is expired. Otherwise false
     * @param date Expected to be current date
     */
    final boolean isExpired(Date date) {
        // One expired matching entry in any storage is enough to report expiry, even if the others
        // are still valid.
        for (int i = 0; i < storages.length; i++) {
            CookieStorage2 storage = storages[i];
            int storageSize = storage.size();
            for (int c = 0; c < storageSize; c++) {
                Cookie2 cookie = storage.getCookie(c);
                // Matching uses name and major version only; the expiry takes no part in the
                // match.
                if (cookie.getName().equals(this.cookie.getName())
                        && cookie.getVersion() == this.cookie.getVersion()) {
                    // Strictly before the given date counts as expired; an expiry equal to the
                    // date does not.
                    boolean expired = cookie.getExpiry().compareTo(date) < 0;
                    if (expired) {
                        return expired;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Saves passed into constructor cookie using stored {@link CookieStorage2} implementations.
     * For each cookie storage only one cookie is stored.
     */
    final void refresh() {
        // updateCookie changes only entries that already match, so a storage that lacks the cookie
        // is stored unchanged.
        for (int i = 0; i < storages.length; i++) {
            CookieStorage2 storage = storages[i];
            storage.updateCookie(cookie);
            storage.store();
        }
    }
}
