/*
 * Pairs a ViewModel class with a lambda building it from CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class Initializer<T: ViewModel> internal constructor(
    val modelClass: Class<T>,
    val initializer: CreationExtras.() -> T
)
