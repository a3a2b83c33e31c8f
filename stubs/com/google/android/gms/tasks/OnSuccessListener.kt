// Stand-in for the Play services OnSuccessListener (served only as an AAR).
package com.google.android.gms.tasks

interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
