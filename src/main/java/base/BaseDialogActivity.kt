package base

/**
 * A screen shown as a dialog (its theme says so in the manifest), injected like every other screen.
 */
abstract class BaseDialogActivity : BaseActivity()
