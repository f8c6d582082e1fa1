/*
 * Suspends collecting changes to one chat by _id; if no realm opens it returns null without
 * calling onChat.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2

suspend fun subscribeToTripChat(chatId: String, onChat: (ChatsV2?) -> Unit) =
    RealmDB.getOrOpenRealm()?.let {
        it.query(ChatsV2::class, "_id == \$0", chatId)
            .first().asFlow().collect(RealmDB.ChatsCollector(onChat))
    }
