package contract

/**
 * Presenter of the phone-code picker; PhoneCodePresenterImpl declares no members yet.
 */
interface PhoneCodePresenter
