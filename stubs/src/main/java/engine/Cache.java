// Stand-in for the engine process: the disk cache in a context's cache folder.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Keeps GET responses whose Cache-Control gives a max-age, one file per URL, and serves them
 * while fresh (reloads go to the network). ClearCache empties the folder and answers
 * OnCacheClearMessage.
 */
final class Cache {

    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    private Cache() {
    }

    static void register() {
        Engine.on(MessageType.ClearCache, new Engine.Handler() {
            public void handle(Browser b, Message message) {
                File[] files = b.cacheDir.isEmpty() ? null : new File(b.cacheDir).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (!files[i].delete()) {
                        Engine.log("Not deleted: " + files[i]);
                    }
                }
                b.channel.send(new OnCacheClearMessage(generate(),
                        ((ClearCacheMessage) message).getRequestId()));
            }
        });
    }

    static synchronized Loader.Response get(Browser b, String url) throws IOException {
        File file = file(b, url);
        if (file == null || !file.isFile()) {
            return null;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // An expired entry gives null and the load goes to the network; Chromium's cache would
            // instead revalidate a stale entry with a conditional request.
            if (in.readLong() < System.currentTimeMillis()) {
                return null;
            }
            String type = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            // Always answers status 200 with only the stored MIME type and body, while Chromium's
            // cache keeps the original status and headers.
            return Network.response(url, 200, type, body);
        } finally {
            in.close();
        }
    }

    static synchronized void put(Browser b, String url, String cacheControl,
                                 Loader.Response response) throws IOException {
        Matcher maxAge = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
        File file = file(b, url);
        if (file == null || !maxAge.find() || cacheControl.contains("no-store")
                || !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            return;
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeLong(System.currentTimeMillis() + Long.parseLong(maxAge.group(1)) * 1000);
            out.writeUTF(response.mimeType + (response.charset == null ? ""
                                              : "; charset=" + response.charset));
            out.writeInt(response.body.length);
            out.write(response.body);
        } finally {
            out.close();
        }
    }

    private static File file(Browser b, String url) {
        if (b.cacheDir.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    url.getBytes(Charset.forName("UTF-8")));
            return new File(b.cacheDir, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
