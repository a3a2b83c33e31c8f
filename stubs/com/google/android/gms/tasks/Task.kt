// Stand-in for the Play services Task (served only as an AAR): a completed task's outcome.
package com.google.android.gms.tasks

class Task<TResult> internal constructor() {
    private var isComplete = false
    private var value: TResult? = null

    var isSuccessful = false
        private set

    var exception: Exception? = null
        private set

    /** The result of a successful task; throws for one that failed or is not complete. */
    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() {
            check(isComplete) { "Task is not yet complete" }
            if (!isSuccessful) {
                // Play services throws RuntimeExecutionException, a RuntimeException subclass,
                // here; this stub throws a plain RuntimeException.
                throw RuntimeException("Task failed", exception)
            }
            return value as TResult
        }

    internal fun succeed(result: TResult) {
        check(!isComplete) { "Task is already complete" }
        value = result
        isSuccessful = true
        isComplete = true
    }

    internal fun fail(e: Exception?) {
        check(!isComplete) { "Task is already complete" }
        exception = e
        isComplete = true
    }
}
