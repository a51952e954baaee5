package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * Creates ViewModels from the Dagger-provided map of creators, falling back to a creator
 * registered for a subclass of the requested class.
 */
@Singleton
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel?>, @JvmSuppressWildcards Provider<ViewModel?>?>
) : ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        /* Holds the view model creator instances */
        var creator = creators[modelClass]

        // if not found, search the map of view models for a class assignable to `modelClass`
        if (creator == null) {
            // With several assignable keys, the first in the map's iteration order wins.
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        // Throws IllegalArgumentException when neither an exact nor an assignable key exists,
        // including for an empty map.
        requireNotNull(creator) { "unknown model class $modelClass" }
        
        return try {
            /* We simply cast to T to let Java Generics know that we are returning
             * the correct data type. Otherwise, it assumes that this method is returning a ViewModel.
             * T is guaranteed to represent a ViewModel. */
            creator.get() as T
        } catch (e: Exception) {
            // Any failure from the provider is wrapped, so callers see only RuntimeException.
            throw RuntimeException(e)
        }
    }

    /**
     * The base implementation falls back to create(modelClass), so the extras are ignored.
     */
    override fun <VM : ViewModel> create(modelClass: Class<VM>, extras: CreationExtras): VM {
        return super.create(modelClass, extras)
    }
}
