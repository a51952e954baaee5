/*
 * Sends one GPS fix to the server through DriverInteractor as a WorkManager job. createWork reads
 * latitude, longitude and direction from inputData, each defaulting to 0.0, and calls
 * sendLocation. handleGpsResponse maps the response's success flag to a success or failure Result,
 * and handleGpsError logs the error message. The nested factory passes the injected interactor.
 */
package com.zenlenix.hcs.worker

import android.content.Context
import android.util.Log
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.di.WorkerCreator
import app.history.DriverInteractor
import com.zenlenix.hcs.entity.CommonResponseEntity
import io.reactivex.Single
import javax.inject.Inject

class SendGPSWorker @Inject constructor(
        appContext: Context,
        params: WorkerParameters,
        private val driverInteract: DriverInteractor
) : RxWorker(
        appContext,
        params
) {

    companion object {
    }

     private fun handleGpsResponse(
         lat: Double,
         lng: Double,
         direction: Double,
         response: CommonResponseEntity
     ): Single<Result> {
         // A response that arrives with success false gives Result.failure, which WorkManager does
         // not retry.
         return if (response.success) {
             Log.d("jobList_", "send gps (LatLng)->$lat,$lng,D:$direction")

             Single.just(Result.success())
         } else {
             Log.d("jobList_", "send gps failed")

             Single.just(Result.failure())
         }
     }

    private fun handleGpsError(e: Throwable): Single<Result> {
        Log.d("jobList_", "send gps error:${e.message}")

        return Single.just(Result.failure())
    }

    override fun createWork(): Single<Result> {
        Log.d("jobList_", "worker start ")
        val lat = inputData.getDouble("WORKER_LAT", 0.0)
        val lng = inputData.getDouble("WORKER_LNG", 0.0)
        val direction = inputData.getDouble("WORKER_DIRECTION", 0.0)

        // doOnError calls handleGpsError only for its log line; the error itself still reaches
        // RxWorker.
        return driverInteract.sendLocation(lat, lng, direction)
            .flatMap { handleGpsResponse(lat, lng, direction, it) }
            .doOnError { handleGpsError(it) }
    }


    class SendGPSWorkerFactory @Inject constructor(
            private val driverInteract: DriverInteractor
    ) : WorkerCreator {

        override fun createWorker(context: Context?, params: WorkerParameters?): SendGPSWorker {
            return SendGPSWorker(
                    context!!,
                    params!!,
                    driverInteract
            )
        }

    }
}
