package ui.dialog

/**
 * The screen that hosts the phone-number update and its verification step
 * (UpdatePhoneNumberActivity); UpdatePhoneModule provides the activity under this type.
 */
interface UpdatePhoneContainer
