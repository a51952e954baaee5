/*
 * Handles two settings actions through injected collaborators. logout signs out through the
 * account repository and then clears local data, while loadPhoneCodes fetches legal documents and
 * hands them to the view.
 */
package presenter

import contract.SettingsPresenter
import ui.dialog.DocumentDialogCallback
import app.ui.ext.subscribeOnIoObserveMain
import app.ui.ext.withLoadingDialog
import app.history.AccountRepository
import app.history.SupportInteractor
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.LocalDataSource

class SettingsPresenterImpl @Inject constructor(
    private val constantDataManager: LocalDataSource,
    private val authenticationInteract: AccountRepository,
    private val supportInteract: SupportInteractor,
    private val view: DocumentDialogCallback
) : SettingsPresenter {

    override fun logout() {
        authenticationInteract.logout()
        // A fresh IO scope is created on each call, so logout returns before clearAll runs, and
        // nothing waits for or cancels that job.
        CoroutineScope(Dispatchers.IO).launch {
            constantDataManager.clearAll()
        }
    }

    override fun loadPhoneCodes() {
        // Thread scheduling and the loading dialog come from the app's Rx extensions; a failure is
        // only printed, and the view receives no callback for it.
        supportInteract.getLegalDocuments()
            .subscribeOnIoObserveMain()
            .withLoadingDialog(view)
            .subscribe({ documents ->
                view.showDocuments(documents)
            }, { error ->
                error.printStackTrace()
            })
    }

}
