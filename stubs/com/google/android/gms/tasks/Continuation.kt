// Stand-in for the Play services Continuation (served only as an AAR).
package com.google.android.gms.tasks

interface Continuation<TResult, TContinuationResult> {
    fun then(task: Task<TResult>): TContinuationResult
}
