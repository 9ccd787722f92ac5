/*
 * Implements cookie storage by sending messages over a Channel. Each method builds a request,
 * hands it to channel.post, and reads its result from the message that post returns. Reads use
 * GetCookiesMessage, whose cookie text is parsed by CookieParser. Changes use ModifyCookiesMessage
 * with a FlagType value selecting the operation. Every public method is synchronized on the
 * instance, so a storage object issues one request at a time.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FlushCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ModifyCookiesMessage;

import java.util.List;

public class ChannelCookieStorage implements CookieStorage {
    private final Channel channel;

    public ChannelCookieStorage(Channel channel) {
        this.channel = channel;
    }

    @Override
    public synchronized List<Cookie> getAllCookies() {
        // Differs from the url overload only in its first argument.
        GetCookiesMessage message = new GetCookiesMessage("", "");
        message = channel.post(message);
        return CookieParser.cookiesFromString(message.getCookies());
    }

    @Override
    public synchronized List<Cookie> getAllCookies(String url) {
        GetCookiesMessage message = new GetCookiesMessage(url, "");
        message = channel.post(message);
        return CookieParser.cookiesFromString(message.getCookies());
    }

    @Override
    public synchronized boolean delete(Cookie cookie) {
        final int flag = ModifyCookiesMessage.FlagType.DeleteCookie.getValue();
        // The DeleteCookie flag plus the cookie's own name, value, domain, path, times and flags
        // describe the target. The remaining fields are zero, empty or false. The result is the
        // success flag carried by the returned message.
        ModifyCookiesMessage message = new ModifyCookiesMessage(
                MessageUIDGenerator.generate(), flag, "", 0, 0,
                cookie.getName(), cookie.getValue(),
                cookie.getDomain(), cookie.getPath(),
                cookie.getCreationTime(), cookie.getExpirationTime(),
                cookie.isSecure(), cookie.isHTTPOnly(), false, 0
        );
        message = channel.post(message);
        return message.isSuccess();
    }

    @Override
    public synchronized int deleteAll() {
        final int flag = ModifyCookiesMessage.FlagType.DeleteAll.getValue();
        // With the DeleteAll flag no cookie fields are filled in. The count of removed cookies is
        // read back from the returned message.
        ModifyCookiesMessage message = new ModifyCookiesMessage(
                MessageUIDGenerator.generate(), flag, "", 0, 0,
                "", "", "", "", 0, 0,
                false, false, false, 0
        );
        message =  channel.post(message);
        return message.getNumDeleted();
    }

    @Override
    public synchronized boolean setCookie(String url, String name, String value, String domain,
                                          String path, long expirationTime, boolean isSecure,
                                          boolean isHttpOnly) {
        final int flagSetCookie = ModifyCookiesMessage.FlagType.SetCookie.getValue();
        // Creation time is sent as 0 and only the expiration time comes from the caller.
        ModifyCookiesMessage message = new ModifyCookiesMessage(
                MessageUIDGenerator.generate(), flagSetCookie, url, 0, 0,
                name, value, domain, path, 0, expirationTime, isSecure, isHttpOnly, false, 0
        );

        message = channel.post(message);
        return message.isSuccess();
    }

    @Override
    public synchronized boolean setSessionCookie(String url, String name, String value,
                                                 String domain, String path,
                                                 boolean isSecure, boolean isHttpOnly) {
        // Expiration 0 marks a session cookie, matching CookieImpl, which sets session when
        // expirationTime is 0. The nested synchronized call re-enters the same monitor, so it does
        // not block.
        return setCookie(url, name, value, domain, path, 0, isSecure, isHttpOnly);
    }

    @Override
    public synchronized void save() {
        // The returned message is ignored, so save reports neither success nor failure.
        channel.post(new FlushCookiesMessage(MessageUIDGenerator.generate()));
    }
}
