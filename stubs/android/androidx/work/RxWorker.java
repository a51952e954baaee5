// Stand-in for androidx.work:work-rxjava2's androidx.work.RxWorker: the only served version (2.11.2) starts its work
// through TaskExecutor.getSerialTaskExecutor(), which the served work-runtime (2.7.1) lacks, so every RxWorker failed
// with NoSuchMethodError before createWork() ran. A ListenableWorker whose work is the Single that createWork()
// returns, subscribed on the worker's background executor; its value or error completes the work, and a stopped
// worker disposes it. (This class comes before the AAR's on the class path.)
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable running;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> result = SettableFuture.create();
        running = createWork()
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(result::set, result::setException);
        return result;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Disposable work = running;
        if (work != null) work.dispose();
    }
}
