/*
 * Checks that the factory built by InitializerBuilder makes a registered ViewModel class from the
 * CreationExtras handed to ViewModelProvider, and throws IllegalArgumentException for a class with
 * no initializer.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class InitializerViewModelFactoryTest {
    class Named(val name: String?) : ViewModel()
    class Unknown : ViewModel()
    object NameKey : ExtrasStore.ExtrasKey<String>

    @Test
    fun providerCreatesRegisteredModelWithExtrasAndRefusesUnknown() {
        val factory = InitializerBuilder().apply {
            addInitializer(Named::class) { Named("first") }
            // Named is registered twice; the provider returns name driver from this second lambda,
            // so the later registration wins.
            addInitializer(Named::class) { Named(it.getExtra(NameKey)) }
        }.build()
        val extras = MutableCreationExtras().apply { set(NameKey, "driver") }
        val provider = ViewModelProvider.create(ViewModelStore(), factory, extras)
        assertEquals("driver", provider[Named::class].name)
        assertThrows(IllegalArgumentException::class.java) { provider[Unknown::class] }
    }
}
