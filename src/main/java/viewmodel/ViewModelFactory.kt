package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private vararg val initializers: Initializer<*>
): ViewModelProvider.Factory {


    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {

        // create the view model with the initializer associated with it; the last matching one wins
        var viewModel: T? = null
        // Matches by exact class equality: an initializer for a supertype does not serve a
        // subclass.
        for (initializer in initializers) {
            if (initializer.modelClass == modelClass) {
                // A result that isn't T becomes null here and ends in the exception below, even if
                // an earlier match succeeded.
                @Suppress("UNCHECKED_CAST")
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }

        // if there is no initializer associated with the viewmodel then throw
        if(viewModel == null){
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        // return the created view model
        return viewModel

    }

}
