package base

import dagger.android.support.DaggerFragment

/**
 * Root of the app's fragments: its @Inject members are filled (dagger-android) when it attaches.
 */
abstract class BaseFragment : DaggerFragment()
