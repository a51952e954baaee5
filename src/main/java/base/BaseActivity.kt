package base

import dagger.android.support.DaggerAppCompatActivity

/**
 * Root of the app's screens: an AppCompatActivity whose @Inject members are filled (dagger-android)
 * before onCreate runs.
 */
abstract class BaseActivity : DaggerAppCompatActivity()
