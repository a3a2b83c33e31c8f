// Stand-in for the Play services TaskCompletionSource (served only as an AAR).
package com.google.android.gms.tasks

class TaskCompletionSource<TResult> {
    val task = Task<TResult>()

    /** Completes task with result; throws once the task is complete. */
    fun setResult(result: TResult) {
        task.succeed(result)
    }
}
