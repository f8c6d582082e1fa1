/*
 * Resolves a JS promise with true when the chat lookup passes a chat to it, and with false when it
 * passes null.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.facebook.react.bridge.Promise

internal class ChatExistsCallback(private val promise: Promise) {

    fun resolveChatExists(chats: ChatsV2?) {
        promise.resolve((chats != null))
    }
}
