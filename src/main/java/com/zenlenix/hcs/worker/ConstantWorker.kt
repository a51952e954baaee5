/*
 * Loads the company id and phone code lists from LocalDataSource as one WorkManager job. It
 * reports success once both fetches finish and asks WorkManager to retry if either fails. The
 * nested factory supplies the injected data source.
 */
package com.zenlenix.hcs.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.di.WorkerCreator
import app.network.LocalDataSource
import app.ui.ext.subscribeOnIo
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Inject

class ConstantWorker @Inject constructor(
        appContext: Context,
        params: WorkerParameters,
        private val constantDataManager: LocalDataSource
) : RxWorker(
        appContext,
        params
) {

    /**
     * Single.zip waits for both sources. onErrorReturn comes after subscribeOnIo, so an error from
     * either fetch turns into Result.retry, and WorkManager reschedules the work under its backoff
     * policy.
     */
    @SuppressLint("CheckResult")
    override fun createWork(): Single<Result> {
        // Both lists are only fetched here; their contents are not used.
        return Single.zip(
                constantDataManager.observeCompanyIds(),
                constantDataManager.observePhoneCodes(),
                BiFunction<List<*>, List<*>, Unit> { _, _ -> }
        ).flatMap { Single.just(Result.success()) }
                .subscribeOnIo()
                .onErrorReturn { Result.retry() }

    }

    class ConstantWorkerFactory @Inject constructor(
            private val constantDataManager: LocalDataSource
    ) : WorkerCreator {

        override fun createWorker(context: Context?, params: WorkerParameters?): ConstantWorker {
            return ConstantWorker(
                    context!!,
                    params!!,
                    constantDataManager
            )
        }

    }
}
