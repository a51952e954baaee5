package app.network

interface EventSource {
    fun start()
    fun stop()
    fun addObserver(observer: Observer?)

    /** Told when the driver's password was changed (driver-scheduling change-password). */
    interface Observer {
        fun onPasswordChanged()
    }
}
