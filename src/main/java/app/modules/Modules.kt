/*
 * All five are empty, so implementing one needs no members at all.
 */
package app.modules

// The modules a component or module factory is built from; they name no members of their own.

interface InitModule

interface OpenTelemetryModule

interface FeatureModule

interface CoreModule

interface ConfigurableModule
