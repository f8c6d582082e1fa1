package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

/**
 * Embedded; part of the schema only, no code reads its fields.
 */
open class Stops : EmbeddedRealmObject
