/*
 * Embedded Realm object that stores task statuses as a list inside its parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmList

class ChecklistTask : EmbeddedRealmObject {
    /**
     * Starts as an empty list, so tasks can be added without a null check.
     */
    var tasks: RealmList<TaskStatus> = realmListOf()
}
