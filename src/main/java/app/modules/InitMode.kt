/*
 * Defines two initialization modes, EAGER and LAZY, as enum constants.
 */
package app.modules

enum class InitMode {
    EAGER,
    LAZY,
}
