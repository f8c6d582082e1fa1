package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(private vararg val initializers: Initializer<*>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // ViewModelProvider hands in lifecycle's own extras; initializers read them as an ExtrasStore.
        val store = ProvidedExtras(extras)
        var viewModel: ViewModel? = null
        // Every initializer is checked, so when several match the class, the last one wins.
        initializers.forEach {
            if (it.modelClass == modelClass) {
                viewModel = it.initializer(store)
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

// Lifecycle's extras seen as an ExtrasStore: every key is looked up in them.
private class ProvidedExtras(private val extras: CreationExtras) : ExtrasStore() {
    override fun <T> getExtra(key: ExtrasKey<T>): T? = extras[key]
}
