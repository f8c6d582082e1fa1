package app.realm

/**
 * Runs ChatStatusWriter in a write transaction; yields null without writing when no realm opens.
 */
suspend fun updateChatStatus(chatId: String, online: Boolean) =
    RealmDB.getOrOpenRealm()?.let { it.write(ChatStatusWriter(it, chatId, online)) }
