package app.network

interface EventProvider {
    fun start()
    fun stop()
    fun addListener(listener: Listener?)

    /** Told when the driver's mobile number was changed (driver-scheduling change-mobile-number). */
    interface Listener {
        fun onMobileNumberChanged()
    }
}
