package app.util

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The RxJava schedulers the Pusher listeners and timers run their work on.
 */
object SchedulerProvider {
    fun io(): Scheduler = Schedulers.io()
    fun background(): Scheduler = Schedulers.io()
    fun computation(): Scheduler = Schedulers.computation()
}
