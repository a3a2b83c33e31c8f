// Stand-in for the Play services Tasks (served only as an AAR); forException takes a nullable
// exception, as the given code passes one.
package com.google.android.gms.tasks

object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult): Task<TResult> = Task<TResult>().apply { succeed(result) }

    @JvmStatic
    fun <TResult> forException(e: Exception?): Task<TResult> = Task<TResult>().apply { fail(e) }
}
