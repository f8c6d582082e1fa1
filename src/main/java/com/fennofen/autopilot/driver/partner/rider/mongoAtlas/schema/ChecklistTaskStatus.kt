package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject

//embedded realm object holding the status of a checklist
class ChecklistTaskStatus : EmbeddedRealmObject {
    /**
     * null means no checklist status has been recorded yet
     */
    var checklistStatus: ChecklistStatus? = null
}
