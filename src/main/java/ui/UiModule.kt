/*
 * Empty classes; CoreComponentImpl creates one of each on first request.
 */
package ui

// The UI and navigation parts of a core component.
class UiModule

class NavigationModule
