/*
 * Pairs a ViewModel class with the function that builds it from an ExtrasStore.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class Initializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: ((extras: ExtrasStore) -> T),
)
