/*
 * Collects Initializer entries in call order and turns them into a ViewModelFactory; adding the
 * same class twice keeps both entries, and the factory uses the later one.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {

    private val initializerList = mutableListOf<Initializer<*>>()

    fun build(): ViewModelProvider.Factory  = ViewModelFactory(*initializerList.toTypedArray())

    fun <T: ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        initializerList.add(
            Initializer(
                modelClass = clazz.java,
                initializer = initializer
            )
        )
    }

}
