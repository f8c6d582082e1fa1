// Stand-in for Realm Kotlin's @PrimaryKey: marks the field that keys a top-level object.
package io.realm.kotlin.types.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
