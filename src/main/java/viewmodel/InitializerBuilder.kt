/*
 * Collects class-to-builder pairs in call order and turns them into a factory that creates
 * ViewModels from them.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializerList = mutableListOf<Initializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: ((extras: ExtrasStore) -> T)) {
        initializerList.add(Initializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // Each build copies the list as it stands at that moment.
        return InitializerViewModelFactory(*initializerList.toTypedArray())
    }
}
