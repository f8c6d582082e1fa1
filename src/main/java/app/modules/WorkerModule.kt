package app.modules

import java.io.Closeable
import worker.Worker
import worker.WorkerHandle
import worker.WorkerName

interface WorkerModule : Closeable {
    /**
     * Returns the Worker for the specified [workerName].
     */
    fun createWorker(workerName: WorkerName): Worker

    /**
     * Returns the WorkerHandle for the specified [workerName].
     */
    fun createWorkerHandle(workerName: WorkerName): WorkerHandle

    override fun close()
}
