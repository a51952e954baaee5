// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): DownloadFile, a file download reporting to a Listener
// on the main thread.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    void download(String url, String destinationPath);

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
