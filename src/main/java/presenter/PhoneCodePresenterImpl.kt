/*
 * Implements PhoneCodePresenter with its collaborators supplied by constructor injection, and
 * keeps a phoneCodes list that starts empty.
 */
package presenter

import com.zenlenix.hcs.ui.model.PhoneCode
import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper
import contract.PhoneCodePresenter
import dialog.PhoneCodeView
import app.history.AccountRepository
import javax.inject.Inject
import app.network.LocalDataSource
import app.network.UserPrefs

class PhoneCodePresenterImpl @Inject constructor(
    private val authenticationInteract: AccountRepository,
    private val view: PhoneCodeView,
    private val constantManager: LocalDataSource,
    private val phoneCodeMapper: PhoneCodeMapper,
    private val userManager: UserPrefs
) : PhoneCodePresenter {

    private var phoneCodes = emptyList<PhoneCode>()

}
