package contract

/**
 * Settings screen actions: sign out, and load the legal documents into the document dialog.
 */
interface SettingsPresenter {

    fun logout()

    fun loadPhoneCodes()

}
