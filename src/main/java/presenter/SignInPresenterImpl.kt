/*
 * Implements SessionManager: enqueueConstantsWork schedules a ConstantWorker through WorkManager,
 * and isLoggedIn answers with userManager.isTrackingEnabled().
 */
package presenter

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.worker.ConstantWorker
import contract.SessionManager
import javax.inject.Inject
import app.network.LocalDataSource
import app.network.SignInRepository
import app.network.UserPrefs

class SignInPresenterImpl @Inject constructor(
    private val constantDataManager: LocalDataSource,
    private val userManager: UserPrefs,
    private val signInData: SignInRepository,
    private val hcsApp: HcsApp
) : SessionManager {

    override fun enqueueConstantsWork() {
        // The work starts only once a network connection is available.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The tag lets the request be queried or cancelled by name; each call enqueues a new
        // one-time request rather than replacing an earlier one.
        val request = OneTimeWorkRequestBuilder<ConstantWorker>()
            .addTag("CONSTANTS_WORK_TAG")
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(hcsApp.applicationContext).enqueue(request)
    }

    override fun isLoggedIn(): Boolean {
        return userManager.isTrackingEnabled()
    }

}
