/*
 * Embedded Realm record holding a single flag inside a parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

class ScheduledTripData : EmbeddedRealmObject {

    /**
     * Nullable, so it can hold null even though new objects start as false.
     */
    var showTaConfirmationPopup: Boolean? = false
}
