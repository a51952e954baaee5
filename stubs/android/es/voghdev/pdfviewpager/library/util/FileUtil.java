// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): FileUtil, the name a downloaded PDF is stored
// under in the cache dir.
package es.voghdev.pdfviewpager.library.util;

import android.net.Uri;

public final class FileUtil {
    private FileUtil() {
    }

    /** The last path segment of the URL, e.g. "doc.pdf" for "https://host/files/doc.pdf?x=1". */
    public static String extractFileNameFromURL(String url) {
        if (url == null) return null;
        String name = Uri.parse(url).getLastPathSegment();
        return name != null ? name : url.substring(url.lastIndexOf('/') + 1);
    }
}
