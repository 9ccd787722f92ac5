// Stand-in for the engine process: downloads of responses a page can't show.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDownloadUpdatedMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * A main-frame response with an attachment disposition or a type the stand-in can't show is
 * downloaded instead of shown: the library is asked (OnBeforeDownload, which its DownloadHandler
 * answers with a decision and a file), and an allowed download is written to that file on its
 * own thread, with OnDownloadUpdated after every {@link #STEP} bytes and at the end.
 */
final class Downloads {

    private static final int STEP = 64 * 1024;
    /**
     * Only the plain filename parameter matches; Chromium prefers filename* where the header gives
     * it.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)");
    private static final AtomicInteger ids = new AtomicInteger();

    private Downloads() {
    }

    static boolean isDownload(URLConnection connection, int status) {
        if (status >= 300) {
            return false;
        }
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.trim().toLowerCase().startsWith("attachment")) {
            return true;
        }
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        type = type.split(";")[0].trim().toLowerCase();
        // Audio and video types are downloaded here, where Chromium plays them in the page.
        return !(type.startsWith("text/") || type.startsWith("image/") || type.contains("xml")
                || type.contains("json") || type.contains("javascript"));
    }

    /** Asks the library about the response's download and, if allowed, starts writing it. */
    static void start(final Browser b, Loader.Response response) {
        final InputStream in = response.download;
        final int id = ids.incrementAndGet();
        final long total = response.connection.getContentLengthLong();
        File suggested = new File(new File(System.getProperty("user.home"), "Downloads"),
                fileName(response.connection, response.url));
        OnBeforeDownloadMessage answer = (OnBeforeDownloadMessage) b.channel.post(
                new OnBeforeDownloadMessage(generate(), id, response.url, total,
                                            suggested.getPath()));
        if (answer == null || !answer.isAllowed()) {
            Engine.log("Download of " + response.url + " refused");
            close(in);
            return;
        }
        final File file = new File(answer.getDestinationPath());
        new Thread(new Runnable() {
            public void run() {
                write(b, id, in, file, total);
            }
        }, "engine-download-" + id).start();
    }

    private static void write(Browser b, int id, InputStream in, File file, long total) {
        long received = 0;
        boolean completed = false;
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long reported = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (received - reported >= STEP) {
                        reported = received;
                        b.channel.send(new OnDownloadUpdatedMessage(generate(), id, received,
                                total, false, false));
                    }
                }
            } finally {
                out.close();
            }
            completed = true;
        } catch (IOException e) {
            Engine.log("Download " + id + " to " + file + " failed: " + e);
        } finally {
            close(in);
            b.channel.send(new OnDownloadUpdatedMessage(generate(), id, received,
                    completed ? received : total, completed, !completed));
        }
    }

    /** The name the server gives, else the URL's last path segment. */
    private static String fileName(URLConnection connection, String url) {
        String disposition = connection.getHeaderField("Content-Disposition");
        Matcher matcher = disposition == null ? null : FILE_NAME.matcher(disposition);
        String name = matcher != null && matcher.find() ? matcher.group(1)
                      : url.replaceAll("[?#].*", "").replaceAll(".*/", "");
        name = new File(name.trim()).getName();
        return name.isEmpty() ? "download" : name;
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
