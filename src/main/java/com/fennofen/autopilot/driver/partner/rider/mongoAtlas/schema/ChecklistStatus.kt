/*
 * Embedded Realm object holding one nullable ChecklistTask for DROP and one for PICKUP, both null
 * until set.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

public open class ChecklistStatus : EmbeddedRealmObject {
  public var DROP: ChecklistTask? = null

  public var PICKUP: ChecklistTask? = null
}
