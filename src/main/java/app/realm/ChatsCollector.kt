/*
 * Flow collector for a single-chat query that forwards each change's chat object to onChat.
 */
package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2

import io.realm.kotlin.notifications.SingleQueryChange

import kotlinx.coroutines.flow.FlowCollector

class ChatsCollector(private val onChat: (ChatsV2) -> (Unit)) :
    FlowCollector<SingleQueryChange<ChatsV2>> {
    override suspend fun emit(value: SingleQueryChange<ChatsV2>) {
        // Changes without an object return early, so onChat never receives null.
        onChat(value.obj ?: return)
    }
}
