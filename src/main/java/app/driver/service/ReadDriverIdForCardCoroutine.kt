package app.driver.service

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore

class ReadDriverIdForCardCoroutine(private val store: AppDataStore, private val key: String) {
  suspend operator fun invoke(): String? {
    val driverId = store.readData(key)

    // Falls back to the raw stored value when it is not valid JSON
    return if (driverId == null) null
    else
      try {
        val gson = Gson()
        // A JSON-quoted value such as "\"d1\"" is unwrapped to d1. A missing value returns null
        // without parsing.
        gson.fromJson(driverId, String::class.java)
      } catch(e: JsonSyntaxException) {
        driverId
      }
  }
}
