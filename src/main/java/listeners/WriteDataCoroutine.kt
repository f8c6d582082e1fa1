/*
 * Serializes a value to JSON as DeepLinkData with Gson and saves the string under the given key in
 * AppDataStore. A null value writes nothing.
 */
package listeners

import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DeepLinkData
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

suspend fun writeDataCoroutine(value: Any?, dataStore: AppDataStore, key: String) {
    value?.let { value ->
        try {
            val gson = Gson()
            val strValue = gson.toJson(value, DeepLinkData::class.java)
            dataStore.saveData(key, strValue)
        } catch (e: JsonSyntaxException) {
            // Error occurred while serializing the object
        }
    }
}
