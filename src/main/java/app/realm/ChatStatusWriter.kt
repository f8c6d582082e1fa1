/*
 * Write block that sets one chat's isDriverOnline flag: it finds the chat by _id in the outer
 * realm and edits its live copy through findLatest inside the transaction.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm

class ChatStatusWriter(private val realm: Realm, private val chatId: String, private val online: Boolean) :
    (MutableRealm) -> Unit {
    override fun invoke(mutableRealm: MutableRealm) {
        realm.query(ChatsV2::class, "_id == \$0", chatId).find().let {
            if (it.size > 0)
                mutableRealm.findLatest(it.first())?.isDriverOnline = online
        }
    }
}
