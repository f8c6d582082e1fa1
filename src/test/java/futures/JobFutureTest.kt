/*
 * Checks that a JobFuture follows the Job it wraps: a value completed before the job finishes is
 * returned and reaches listeners, a cancelled job cancels the future, and a job that fails makes
 * get() throw an ExecutionException.
 */
package futures

import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JobFutureTest {
    @Test
    fun futureFollowsItsJob() {
        val done = Job()
        val ok = JobFuture<String>(done)
        var heard = false
        // Runnable::run runs the listener on the completing thread, so heard is already set when
        // the assertion runs.
        ok.addListener({ heard = true }, Runnable::run)
        ok.complete("trip")
        done.complete()
        assertTrue(heard)
        assertEquals("trip", ok.get())

        val cancelled = Job()
        val gone = JobFuture<String>(cancelled)
        cancelled.cancel()
        assertTrue(gone.isCancelled)

        val failing = Job()
        val failed = JobFuture<String>(failing)
        // The IOException is wrapped in a RuntimeException, so the cause check below passes only
        // if the future reports the inner exception rather than the wrapper.
        failing.completeExceptionally(RuntimeException(IOException("lost")))
        assertTrue(failed.isDone)
        assertFalse(failed.isCancelled)
        val e = runCatching { failed.get() }.exceptionOrNull() as ExecutionException
        assertTrue(e.cause is IOException)
    }
}
