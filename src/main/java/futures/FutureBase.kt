/*
 * Completing a future takes two steps: atomicHelper.casValue stores the value, then complete opens
 * the latch that get() waits on. A caller must store the value before calling complete, because
 * get() reads the value only once, right after the latch opens. A Failure value makes get() throw
 * an ExecutionException whose cause is the failure's exception.
 */
package futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

/** A value set once, through atomicHelper, and waited for in get(). */
abstract class FutureBase {
    private val value = AtomicReference<Any?>()
    private val done = CountDownLatch(1)

    /** Waits until the future is complete: its value, or ExecutionException for a Failure. */
    fun get(): Any? {
        // Waits with no timeout, so a future that is never completed blocks the caller forever.
        done.await()
        val result = value.get()
        if (result is Failure) {
            throw ExecutionException(result.exception)
        }
        return result
    }

    /**
     * compareAndSet compares by reference, so casValue(f, null, x) succeeds only while nothing has
     * been stored yet, and the first setter wins.
     */
    class AtomicHelper {
        /** Sets the value to update only when it is expect; true when it did. */
        fun casValue(future: FutureBase, expect: Any?, update: Any?): Boolean =
            future.value.compareAndSet(expect, update)
    }

    companion object {
        @JvmField
        val atomicHelper = AtomicHelper()

        /** Releases whoever waits in get(). */
        @JvmStatic
        fun complete(future: FutureBase) {
            future.done.countDown()
        }
    }
}
