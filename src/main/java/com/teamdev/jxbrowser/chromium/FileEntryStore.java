/*
 * Saves and restores cookie records in a text file, one line per record, each line being the
 * StringCodec-encoded form of "name:version:expiry". exists and create prepare the file, load
 * parses it and adds each record to the inherited storage, and store rewrites the file from that
 * storage. Errors are not reported: load and store both stop at the first exception and then close
 * their stream.
 */
package com.teamdev.jxbrowser.chromium;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class FileEntryStore extends CookieStorage2 {
    private final File file;

    FileEntryStore(File file) {
        this.file = file;
    }

    final boolean exists() {
        return file.exists();
    }

    /**
     * Returns false both when the file already exists and when creation throws, so a false result
     * alone does not tell the two cases apart.
     */
    final boolean create() {
        try {
            return file.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    final void load() {
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            // Each line is an encoded "name:version:expiry" record.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                // StringTokenizer drops empty tokens, so a line decoding to "a::5" gives only two
                // tokens and is skipped. Tokens past the third are ignored.
                StringTokenizer tokenizer = new StringTokenizer(StringCodec.decode(line), ":");
                if (tokenizer.hasMoreTokens()) {
                    String name = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        String version = tokenizer.nextToken();
                        if (tokenizer.hasMoreTokens()) {
                            String expiry = tokenizer.nextToken();
                            Cookie2 cookie = new Cookie2(name, version, expiry);
                            addCookie(cookie);
                        }
                    }
                }
            }

            bufferedReader.close();
            reader.close();
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }

        }

    }

    final void store() {
        FileOutputStream stream = null;

        try {
            boolean append = false;
            // append is false, so the file is truncated and only the records held now are written.
            stream = new FileOutputStream(file, append);
            int count = size();

            for (int index = 0; index < count; ++index) {
                Cookie2 cookie = getCookie(index);
                StringBuffer buffer = new StringBuffer();
                buffer.append(cookie.getName()).append(':');
                buffer.append(String.valueOf(cookie.getVersion())).append(':');
                buffer.append(cookie.formatExpiry());
                // getBytes uses the platform default charset, which is the same one the
                // InputStreamReader in load uses.
                stream.write(StringCodec.encode(buffer.toString()).getBytes());
                stream.write('\n');
                stream.flush();
            }
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }

        }

    }
}
