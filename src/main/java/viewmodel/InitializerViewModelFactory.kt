package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactory(private vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: ExtrasStore): T {
        var viewModel: ViewModel? = null
        // Every initializer is checked, so when several match the class, the last one wins.
        initializers.forEach {
            if (it.modelClass == modelClass) {
                viewModel = it.initializer(extras) as? ViewModel
            }
        }

        if (viewModel != null) {
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
        else {
            // With no match, this throws rather than returning null.
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
    }
}
