/*
 * WorkerName is a data class, so two names with equal text are equal.
 */
package worker

// A background worker, a handle on it, and the name a WorkerModule makes them by.
interface Worker

interface WorkerHandle

data class WorkerName(val name: String)
