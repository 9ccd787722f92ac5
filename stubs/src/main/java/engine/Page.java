// Stand-in for the engine process: one page, which is also its navigation history entry.
package engine;

import org.jsoup.nodes.Document;

/**
 * A page as loaded: what was asked for (so it can be loaded again from history), what came back
 * and its parsed document.
 */
final class Page {

    static final int NORMAL = 0;

    /** The URL asked for, before redirects. */
    final String originalUrl;
    final String extraHeaders;
    final byte[] postData;
    /** Content given by LoadHTML/LoadData (shown under the base URL), or null for a URL load. */
    final String data;
    final String mimeType;
    /** The files of a multipart POST, as its file parts name them: paths, each ended by ";". */
    String fileList = "";

    String url;
    String title = "";
    long timestamp;
    int httpStatus;
    int pageType = NORMAL;
    Document document;
    /** How far the view is scrolled down, in view pixels. */
    int scrollY;

    Page(String originalUrl, String extraHeaders, byte[] postData, String data, String mimeType) {
        this.originalUrl = originalUrl;
        this.url = originalUrl;
        this.extraHeaders = extraHeaders;
        this.postData = postData;
        this.data = data;
        this.mimeType = mimeType;
    }
}
