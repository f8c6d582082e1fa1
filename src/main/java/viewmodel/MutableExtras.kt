/*
 * An ExtrasStore whose entries can be written, and whose construction copies another store's
 * entries, none by default.
 */
package viewmodel

import viewmodel.ExtrasStore.ExtrasKey

class MutableExtras(initialExtras: ExtrasStore = ExtrasStore.EmptyExtras): ExtrasStore() {
    init {
        entries.putAll(initialExtras.entries)
    }

    override fun <T> getExtra(key: ExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return entries[key] as T?
    }

    /**
     * Overwrites any value already stored under the key.
     */
    operator fun <T> set(key: ExtrasKey<T>, value: T) {
        entries[key] = value
    }
}
