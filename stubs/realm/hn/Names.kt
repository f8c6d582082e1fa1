// Stand-in for Realm Kotlin's UpdatePolicy under the name the schema classes use (package hn).
package hn

typealias j_2 = io.realm.kotlin.UpdatePolicy
