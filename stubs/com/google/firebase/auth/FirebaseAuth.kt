// Stand-in for the sign-in service's client, which is not served: one per app, with a backend
// that answers every request with a completed task and keeps the request it got.
package com.google.firebase.auth

import appcore.AppHandle
import authapi.ActionSettings
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor(@JvmField val a: AppHandle) {
    /** The tenant id that requests are made for. */
    @JvmField
    var i: String? = null

    @JvmField
    val e = Backend()

    class Backend {
        var lastSettings: ActionSettings? = null
            private set
        var lastToken: String? = null
            private set

        fun zza(app: AppHandle, settings: ActionSettings?, token: String?): Task<Any?> {
            lastSettings = settings
            lastToken = token
            return Tasks.forResult(null)
        }
    }

    companion object {
        private val instances = HashMap<AppHandle, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: AppHandle): FirebaseAuth = synchronized(instances) {
            instances.getOrPut(app) { FirebaseAuth(app) }
        }
    }
}
