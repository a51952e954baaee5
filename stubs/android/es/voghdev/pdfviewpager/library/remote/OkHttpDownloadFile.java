// Stand-in for PdfViewPager (es.voghdev.pdfviewpager): the DownloadFile that RemotePDFViewPager uses,
// over OkHttp. Progress, success and failure reach the Listener on the main thread.
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadFile implements DownloadFile {
    private static OkHttpClient client;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public OkHttpDownloadFile(Listener listener) {
        this.listener = listener;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    /** Throws IllegalArgumentException for a URL that isn't http(s). */
    @Override
    public void download(final String url, final String destinationPath) {
        Request request = new Request.Builder().url(url).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " for " + url);
                    ResponseBody body = r.body();
                    if (body == null) throw new IOException("no body for " + url);
                    final int total = (int) body.contentLength();
                    File destination = new File(destinationPath);
                    File partial = new File(destinationPath + ".part");
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int done = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int progress = done;
                            main.post(() -> listener.onProgressUpdate(progress, total));
                        }
                    }
                    if (destination.exists() && !destination.delete() || !partial.renameTo(destination)) {
                        throw new IOException("can't write " + destination);
                    }
                    main.post(() -> listener.onSuccess(url, destinationPath));
                } catch (final IOException e) {
                    main.post(() -> listener.onFailure(e));
                }
            }
        });
    }
}
