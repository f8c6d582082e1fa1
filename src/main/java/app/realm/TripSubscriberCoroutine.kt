package app.realm

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip

/**
 * Opens the realm and collects changes to one trip by _id through a TripCollector; onTrip gets
 * null only when no realm opens, since the collector never passes null.
 */
suspend fun tripSubscriber(tripId: String, onTrip: (Trip?) -> (Unit)) {
    val realm = RealmDB.getOrOpenRealm()
    when (realm) {
        null -> onTrip(null)
        else -> realm.query(Trip::class, "_id == \$0", tripId)
            .first().asFlow()
            .collect(
                TripCollector(
                    realm,
                    onTrip,
                    tripId
                )
            )
    }
}
