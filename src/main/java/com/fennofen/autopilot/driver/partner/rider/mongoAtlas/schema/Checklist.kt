/*
 * Embedded Realm object with nullable DROP and PICKUP strings, stored only inside a parent object.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

public open class Checklist : EmbeddedRealmObject {
  public var DROP: String? = null

  public var PICKUP: String? = null
}
