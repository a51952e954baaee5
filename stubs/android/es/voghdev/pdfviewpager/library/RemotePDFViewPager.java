// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): RemotePDFViewPager, a ViewPager for PDF pages.
// Made with a URL, it downloads the PDF (OkHttp) into the cache dir under FileUtil.extractFileNameFromURL
// and tells the listener; the pages are then shown by setting a PDFPagerAdapter on a pager.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.OkHttpDownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
        new OkHttpDownloadFile(listener).download(pdfUrl, destination.getAbsolutePath());
    }

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
