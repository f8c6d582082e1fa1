/*
 * Two empty classes; CoreComponentImpl lazily builds one of each and reuses it.
 */
package sessions

// The session and storage parts of a core component.
class SessionModule

class StorageModule
