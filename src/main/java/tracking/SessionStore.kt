/*
 * Two empty interfaces; implementing either needs no members.
 */
package tracking

// Where sessions are kept, and what follows the current one.
interface SessionStore

interface SessionTracker
