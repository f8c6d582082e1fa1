/*
 * Sets one chat's driverLastRead to the current time; an instance is the block passed to a Realm
 * write, which calls it with the mutable realm.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm

import java.util.Calendar

class ChatLastReadWriter(private val realm: Realm, private val chatId: String) :
    (MutableRealm) -> Unit {
    override fun invoke(mutableRealm: MutableRealm) {
        // No matching chat leaves everything untouched.
        realm.query(ChatsV2::class, "_id == \$0", chatId).find().let {
            if (it.size > 0)
                mutableRealm.findLatest(it.first())?.driverLastRead = Calendar.getInstance().timeInMillis
        }
    }
}
