package dialog

/**
 * The view the phone-code presenter talks to.
 */
interface PhoneCodeView
