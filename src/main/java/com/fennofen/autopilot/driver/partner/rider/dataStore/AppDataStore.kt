/*
 * Backs every instance with one Preferences DataStore in the app_data file, with text keys holding
 * text values. Reads take the store's current snapshot once; writes go through edit, and saveData
 * with null hands off to deleteData.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first

/**
 * Text stored by key. JavaScript and native code keep JSON text here, so a driver id is stored as
 * "\"d1\"": readData hands back the text as stored, getObject decodes it.
 */
class AppDataStore(context: Context) {

    private val store = storeFor(context)

    /**
     * first() suspends until the store has loaded, then returns one snapshot; a missing key gives
     * null.
     */
    suspend fun readData(key: String): String? = store.data.first()[stringPreferencesKey(key)]

    /**
     * The reified TypeToken keeps generic arguments, so T = List<String> parses as such; text that
     * is not valid JSON for T makes Gson throw.
     */
    suspend inline fun <reified T> getObject(key: String): T? =
        readData(key)?.let { Gson().fromJson<T>(it, object : TypeToken<T>() {}.type) }

    // A null value removes the key.
    suspend fun saveData(key: String, value: String?) {
        if (value == null) return deleteData(key)
        store.edit { it[stringPreferencesKey(key)] = value }
    }

    suspend fun deleteData(key: String) {
        store.edit { it.remove(stringPreferencesKey(key)) }
    }

    companion object {
        // DataStore allows one instance per file, so every AppDataStore of a file shares it.
        private val stores = HashMap<String, DataStore<Preferences>>()

        private fun storeFor(context: Context): DataStore<Preferences> = synchronized(stores) {
            val file = context.preferencesDataStoreFile("app_data")
            // Keyed by file path and built under the lock, so two threads asking at the same
            // moment still share one DataStore.
            stores.getOrPut(file.path) { PreferenceDataStoreFactory.create { file } }
        }
    }
}
