package listeners

import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DeepLinkData
import datastore.AppDataStore
import xg.e_2
import xg.r_2

suspend fun writeDataCoroutine(value: Any?, dataStore: AppDataStore, key: String) {
    // A null value writes nothing.
    value?.let { value ->
        try {
            val gson = e_2()
            // Serialized as DeepLinkData, whatever the runtime type of value.
            val strValue = gson.r(value, DeepLinkData::class.java)
            dataStore.saveData(key, strValue)
        } catch (e: r_2) {
            // Error occurred while serializing the object
        }
    }
}
