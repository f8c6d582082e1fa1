/*
 * Wraps a coroutine Job as a ListenableFuture. Results arrive only through complete, and every
 * Future call delegates to an internal SettableFuture. When the job finishes, a completion handler
 * mirrors its outcome. Cancellation cancels the future, and failure stores the exception's cause,
 * or the exception itself if it has none. Normal completion requires that complete was already
 * called.
 */
package futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

class JobFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> {
    init {
        job.invokeOnCompletion { e ->
            when (e) {
                null -> {
                    // If the job ends normally before complete is called, require throws
                    // IllegalArgumentException inside the completion handler.
                    require(underlying.isDone())
                }

                is CancellationException -> underlying.cancel(true)
                else -> {
                    underlying.setException(e.cause ?: e)
                }
            }
        }
    }

    fun complete(result: R) {
        underlying.set(result)
    }

    override fun addListener(listener: Runnable, exec: Executor) = underlying.addListener(listener, exec)

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        return underlying.cancel(mayInterruptIfRunning)
    }

    override fun isCancelled(): Boolean {
        return underlying.isCancelled()
    }

    override fun isDone(): Boolean {
        return underlying.isDone()
    }

    override fun get(): R {
        return underlying.get()
    }

    override fun get(timeout: Long, unit: TimeUnit): R {
        return underlying.get(timeout, unit)
    }
}
