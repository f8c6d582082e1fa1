package futures

import androidx.work.impl.utils.futures.SettableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import mf.e_2
import mr.a2_2

class JobFuture<R>(
    private val job: a2_2,
    private val underlying: SettableFuture<R> = SettableFuture.create()
) : e_2<R> {
    init {
        job.l0 { e ->
            when (e) {
                null -> {
                    // With no error, complete() must already have set the result, or require
                    // throws.
                    require(underlying.isDone())
                }

                is CancellationException -> underlying.cancel(true)
                else -> {
                    // Stores the wrapped cause when there is one, so get() reports it instead of
                    // its wrapper.
                    underlying.setException(e.cause ?: e)
                }
            }
        }
    }

    /**
     * Must be called before the job ends without error, or the null branch fails.
     */
    fun complete(result: R) {
        underlying.set(result)
    }

    override fun a(listener: Runnable, exec: Executor) = underlying.a(listener, exec)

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
