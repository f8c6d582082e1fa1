// Stand-in for Realm Kotlin's object store under the short name the schema classes' accessors use (package ln).
package ln

typealias s1_2 = io.realm.kotlin.internal.ObjectStore
