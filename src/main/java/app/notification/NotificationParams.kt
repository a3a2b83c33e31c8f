/*
 * Wraps one untyped payload together with an integer kind, and each method casts the payload to
 * the type it needs, so a method works only on an instance built with a matching payload. The
 * constructors choose that pairing: kind 7 for a task completion source, 21 for a Handler, 17 for
 * an x_2, 2 for a map, 11 for a Field, 10 for a copied Bundle and 3 for an EngineWrapper, while
 * copyFrom gives kind 4 for bytes. The Bundle readers all go through getString, which falls back
 * from the "gcm.n." form of a key to the "gcm.notification." form. getInteger, getEventTime and
 * getJSONArray parse that string, and the light, vibrate, localization and localized-string
 * readers build on them. onSuccess, then and toString branch on kind, and the only state is the
 * payload and kind fields.
 */
package app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.x_2

import java.lang.reflect.Field
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.MissingFormatArgumentException
import java.util.Objects

import javax.crypto.NoSuchPaddingException

import org.json.JSONArray
import org.json.JSONException

import appcore.AppHandle
import authapi.ActionSettings
import authapi.CredentialException
import authapi.SettingsBuilder
import authapi.TokenResult
import authimpl.PendingCredentialHolder
import authimpl.SignInResultImpl
import authimpl.UserImpl
import binary.BinaryReply
import builder.ResultBuilder
import bytes.ByteSequence
import callback.ErrorReporter
import channel.EventSink
import channel.JsonMessageCodec
import channel.MessageHandler
import channel.StringMessageCodec
import checks.Precondition
import crypto.EnginePolicy
import crypto.EngineWrapper
import engine.IsolateExecutor
import futures.Failure
import futures.FutureBase
import hint.IntentSenderLauncher
import lifecycle.Scope
import lifecycle.ScopeCloseHandler
import lifecycle.ScopedProvider
import lifecycle.ScopedValue
import locale.LocaleResources
import maps.MapPuts
import reflect.TypeHolder
import secret.SecretAccess
import support.Checks
import tasks.ResultFuture

// The wrapped object and the variant number that decides how it is used.
class NotificationParams(
    @JvmField var payload: Any?,
    @JvmField var kind: Int
) : EnginePolicy, Continuation<Any?, Any?>, OnSuccessListener<Any?>, MessageHandler, TypeHolder, ScopedProvider {

    /**
     * Kind 7 is the case onSuccess checks for when it completes this source with a built result.
     */
    constructor(completionSource: TaskCompletionSource<*>) : this(completionSource, 7)
    /**
     * The integer argument is not passed on; the main looper's Handler becomes the payload with
     * kind 21.
     */
    constructor(i: Int) : this(Looper.getMainLooper())
    constructor(looper: Looper) : this(Handler(looper), 21)
    /**
     * The payload is the x_2 built from the executor with the channel name "flutter/system" and
     * the JSON codec.
     */
    constructor(executor: IsolateExecutor) : this(x_2(executor, "flutter/system", JsonMessageCodec.INSTANCE), 17)
    constructor() : this(HashMap<Any?, Any?>(), 2)
    constructor(f: Field) : this(Objects.requireNonNull(f), 11)
    /**
     * The bundle is copied into a new Bundle, so later puts or removes on the caller's bundle do
     * not change this one; a null bundle throws a NullPointerException naming "data".
     */
    constructor(data: Bundle?) : this(Bundle(data ?: throw NullPointerException("data")), 10)
    constructor(engineWrapper: EngineWrapper) : this(engineWrapper, 3)

    /**
     * Each call makes a new ScopedValue and registers a close handler built from this instance,
     * that value and 0 on the scope, then returns the value.
     */
    override fun provide(scope: Scope): Any {
        val value = ScopedValue(scope)
        scope.invokeOnClose(ScopeCloseHandler(this, value, 0))
        return value
    }

    /**
     * Valid only when the payload is a Type; any other payload throws ClassCastException.
     */
    override fun getType(): Type {
        return payload as Type
    }

    /**
     * Gets the boolean associated with the given key. A key will be checked both with and without a "gcm.n." prefix. If
     * the key is not present in the map, false is returned.
     */
    fun getBoolean(key: String): Boolean {
        // Only "1" or a case-insensitive "true" gives true, so "TRUE" is true while "yes", "0" or
        // a missing key (null) are false.
        val value = getString(key)
        return "1" == value || java.lang.Boolean.parseBoolean(value)
    }

    /**
     * The payload must be an IsolateExecutor; the buffer is decoded as a string into its service
     * id, and then its listener is passed to Checks.check.
     */
    override fun onMessage(buffer: ByteBuffer, reply: BinaryReply?) {
        val executor = payload as IsolateExecutor
        executor.isolateServiceId = StringMessageCodec.decode(buffer)
        Checks.check(executor.isolateServiceIdListener)
    }

    /**
     * Gets the [Integer] associated with the given key. A key will be checked both with and without a "gcm.n." prefix. If
     * the key is not present or the value can not be parsed, null is returned. `Integer` needs to be used instead of `int`
     * to avoid returning 0 by default, which is a meaningful value for multiple fields.
     */
    fun getInteger(key: String): Int? {
        val value = getString(key)
        // A missing or empty value returns null without logging; only text that fails to parse is
        // logged, so "12a" logs a warning and returns null.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value)
            } catch (e: NumberFormatException) {
                Log.w(TAG, "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + value + ") into an int")
                return null
            }
        }
        return null
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String): Any? {
        // Provider names are tried in this order, and names with no installed provider are
        // skipped.
        val keySources = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL")
        val providers = ArrayList<Provider>()
        for (source in keySources) {
            val provider = Security.getProvider(source)
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstException: Exception? = null
        // The first provider whose getInstance call returns wins; an exception from one provider
        // only moves on to the next.
        for (provider in providers) {
            try {
                return (payload as EngineWrapper).getInstance(algorithm, provider)
            } catch (e: Exception) {
                if (firstException == null) {
                    firstException = e
                }
            }
        }
        // Fall back to the default provider
        return (payload as EngineWrapper).getInstance(algorithm, null)
    }

    /**
     * A missing or empty value returns null silently, while text that is not a JSON array is
     * logged before null is returned.
     */
    fun getJSONArray(key: String): JSONArray? {
        val array = getString(key)
        if (!TextUtils.isEmpty(array)) {
            try {
                return JSONArray(array)
            } catch (e: JSONException) {
                Log.w(TAG, "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + array + ", falling back to default")
                return null
            }
        }
        return null
    }

    /**
     * Gets the light settings from gcm.n.light_settings. Null for malformed or missing array
     */
    fun getLightSettings(): IntArray? {
        val jsonArray = getJSONArray(KEY_LIGHT_SETTINGS)
        if (jsonArray == null) { // No 'light_settings' specified in the data-only message.
            return null
        }
        // Slot 0 holds the parsed color and slots 1 and 2 hold the second and third entries read
        // with optInt, which gives 0 for entries that are not numbers.
        val lightSettings = IntArray(3)
        try {
            // Exactly three entries are required, so ["#ff0000", 100] is logged as invalid and the
            // method returns null.
            if (jsonArray.length() != 3) {
                throw JSONException("lightSettings don't have all three fields")
            }
            // Set light settings according to KEY_LIGHT settings
            val color = jsonArray.optString(0)
            // parseColor throws IllegalArgumentException for a string it cannot read, and that
            // exception is caught below and logged with its message.
            lightSettings[0] = Color.parseColor(color)
            // Ensure color was valid
            if (lightSettings[0] == Color.TRANSPARENT) {
                throw IllegalArgumentException("Transparent color is invalid")
            }
            lightSettings[1] = jsonArray.optInt(1)
            lightSettings[2] = jsonArray.optInt(2)
            return lightSettings
        } catch (e: JSONException) {
            Log.w(TAG, "LightSettings is invalid: $jsonArray. Skipping setting LightSettings")
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "LightSettings is invalid: $jsonArray. ${e.message}. Skipping setting LightSettings")
        }
        return null
    }

    /**
     * Reads key + "_loc_args"; optString turns each element into text, so [1, "a"] becomes ["1",
     * "a"].
     */
    fun getLocArgs(key: String): Array<String?>? {
        val argsJsonArray = getJSONArray(key + "_loc_args")
        if (argsJsonArray == null) {
            return null
        }
        val locArgs = arrayOfNulls<String>(argsJsonArray.length())
        for (index in locArgs.indices) {
            locArgs[index] = argsJsonArray.optString(index)
        }
        return locArgs
    }

    /**
     * Returns the value stored under key + "_loc_key", using the same prefix fallback as
     * getString.
     */
    fun getLocKey(key: String): String? {
        return getString(key + "_loc_key")
    }

    /**
     * Gets time-stamp property from gcm.n.event_time or gcm.notification.event_time from [Bundle].
     *
     * @return The time-stamp value, in milliseconds, if the key exists or null if it doesn't exist.
     */
    fun getEventTime(): Long? {
        val value = getString(KEY_EVENT_TIME)
        if (!TextUtils.isEmpty(value)) {
            try {
                // Text that is not a whole number, such as "1.5", is logged and falls through to
                // return null.
                return java.lang.Long.parseLong(value)
            } catch (e: NumberFormatException) {
                Log.w(TAG, "Couldn't parse value of " + stripNotificationPrefix(KEY_EVENT_TIME) + "(" + value + ") into a long")
            }
        }
        return null
    }

    /**
     * Gets the type of the active network.
     * Returns wifi, ethernet, vpn, mobile, bluetooth or none
     *
     * @return type of network from current android device
     */
    fun getNetworkType(): String {
        // A null capabilities object means there is no active network, and the method returns
        // "none" before any transport is checked.
        val capabilities = (payload as ConnectivityManager).getNetworkCapabilities((payload as ConnectivityManager).getActiveNetwork())
                ?: // Device is not connected
                return "none"
        // The checks run in order and the first match wins, so a network that reports both wifi
        // and VPN transports is "wifi", and one that reports VPN and cellular is "vpn".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi"
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet"
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn"
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile"
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "bluetooth"
        }
        // When none of the five transports match, the method falls back to the active NetworkInfo
        // type: WIMAX counts as wifi, DUN and HIPRI count as mobile, and any other type or a
        // disconnected network leaves "none".
        val activeNetworkInfo: NetworkInfo? = (payload as ConnectivityManager).getActiveNetworkInfo()
        var networkType = "none"
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI -> networkType = "mobile"
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> networkType = "wifi"
                ConnectivityManager.TYPE_BLUETOOTH -> networkType = "bluetooth"
                ConnectivityManager.TYPE_ETHERNET -> networkType = "ethernet"
                ConnectivityManager.TYPE_VPN -> networkType = "vpn"
            }
        }
        return networkType
    }

    /**
     * Get localized string for given key.
     * @param resources of the of package to search for the string in
     * @param defaultPackage name of the package to search for the string in
     * @param key the key whose value or localization key is looked up
     */
    fun getLocalizedString(resources: Resources, defaultPackage: String, key: String): String? {
        // A plain value wins; otherwise the string is looked up through the localization key
        val messageKey: String? = getString(key)
        // An empty plain value counts as absent, so the lookup goes on to the localization key.
        if (!TextUtils.isEmpty(messageKey)) {
            return messageKey
        }
        val locKey: String? = getLocKey(key)
        if (TextUtils.isEmpty(locKey)) {
            return null
        }
        // An id of 0 means defaultPackage has no string resource with that name.
        val id: Int = resources.getIdentifier(locKey, "string", defaultPackage)
        if (id == 0) {
            Log.w(TAG, stripNotificationPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used.")
            return null
        }
        // Without arguments the raw resource string is returned; with arguments it is formatted,
        // and a format needing more arguments, such as "%1$s and %2$s" with one argument, ends in
        // null after a warning.
        val locArgs: Array<String?>? = getLocArgs(key)
        if (locArgs == null) {
            return resources.getString(id)
        }
        try {
            return resources.getString(id, *locArgs)
        } catch (e: MissingFormatArgumentException) {
            Log.w(TAG, "Missing format argument for " + stripNotificationPrefix(key) + ": " + Arrays.toString(locArgs) + " Default value will be used.", e)
        }
        return null
    }

    /**
     * Needs a Bundle payload. For "gcm.n.title" missing from the bundle, "gcm.notification.title"
     * is read if present; otherwise the original key is read and yields null. A key without the
     * prefix is read as given.
     */
    fun getString(key: String): String? {
        var key = key
        val data = payload as Bundle
        if (!data.containsKey(key) && key.startsWith(NOTIFICATION_PREFIX)) {
            // Fall back to the gcm.notification. form of the key.
            val notificationKey: String
            if (!key.startsWith(NOTIFICATION_PREFIX)) {
                notificationKey = key
            } else {
                // replace swaps every occurrence of the prefix, not only the leading one.
                notificationKey = key.replace(NOTIFICATION_PREFIX, "gcm.notification.")
            }
            if (data.containsKey(notificationKey)) {
                key = notificationKey
            }
        }
        return data.getString(key)
    }

    override fun onSuccess(result: Any?) {
        when (this.kind) {
            // The result must be a String; it is stored in a ResultBuilder created with 27, and
            // the built object completes the task.
            7 -> {
                val value = result as String
                @Suppress("UNCHECKED_CAST")
                val completionSource = payload as TaskCompletionSource<Any?>
                val resultBuilder = ResultBuilder(27)
                resultBuilder.value = value
                completionSource.setResult(resultBuilder.build())
                return
            }
            else -> {
                // For every other kind the result must be a PendingIntent, whose sender is
                // launched with the fixed request code 11012.
                val pendingIntent = result as PendingIntent?
                try {
                    val intentSender = pendingIntent!!.intentSender
                    (payload as IntentSenderLauncher).activity.startIntentSenderForResult(intentSender, 11012, null, 0, 0, 0)
                } catch (e: Exception) {
                    // A null intent (through the !! above) or a failed launch is printed and then
                    // reported to the ErrorReporter with the code "ERROR".
                    e.printStackTrace()
                    ((payload as IntentSenderLauncher).result as ErrorReporter).error(e, "ERROR", e.message)
                }
                return
            }
        }
    }

    /**
     * A null tag reads from the base context; otherwise the configuration is copied and given the
     * parsed locale, and a derived context is made, so the lookup resolves in that locale while
     * the base context's configuration is left as it was.
     */
    fun getStringForLocale(name: String, languageTag: String?): String? {
        var context: Context = (payload as LocaleResources).context
        if (languageTag != null) {
            val locale: Locale = LocaleResources.parseLocale(languageTag)
            val configuration = Configuration((payload as LocaleResources).context.resources.configuration)
            configuration.setLocale(locale)
            context = (payload as LocaleResources).context.createConfigurationContext(configuration)
        }
        // The package name always comes from the base context, and an identifier of 0 (no such
        // string) returns null.
        val packageName = (payload as LocaleResources).context.packageName
        val identifier = context.resources.getIdentifier(name, "string", packageName)
        return if (identifier != 0) context.resources.getString(identifier) else null
    }

    /**
     * At least two entries are required, so [] or [500] are logged and give null; entries that are
     * not numbers become 0 through optLong.
     */
    fun getVibrateTimings(): LongArray? {
        val jsonArray = getJSONArray("gcm.n.vibrate_timings")
        if (jsonArray == null) {
            return null
        }
        try {
            if (jsonArray.length() <= 1) {
                throw JSONException("vibrateTimings have invalid length")
            }
            val length = jsonArray.length()
            val vibrateTimings = LongArray(length)
            for (i in 0 until length) {
                vibrateTimings[i] = jsonArray.optLong(i)
            }
            return vibrateTimings
        } catch (e: JSONException) {
            Log.w(TAG, "User defined vibrateTimings is invalid: $jsonArray. Skipping setting vibrateTimings.")
            return null
        } catch (e: NumberFormatException) {
            Log.w(TAG, "User defined vibrateTimings is invalid: $jsonArray. Skipping setting vibrateTimings.")
            return null
        }
    }

    /**
     * "values" holds one [0, bufferedPosition] pair, so 5000 is sent as [[0, 5000]].
     */
    fun sendBufferingUpdate(bufferedPosition: Long) {
        val event = HashMap<String, Any>()
        event["event"] = "bufferingUpdate"
        event["values"] = Collections.singletonList(Arrays.asList<Number>(0, bufferedPosition))
        (payload as EventSink).success(event)
    }

    /**
     * The payload must be an EventSink; width and height go in through MapPuts.putPair, and
     * rotationCorrection is sent only when it is nonzero.
     */
    fun sendInitialized(width: Int, height: Int, duration: Long, rotationCorrection: Int) {
        val event = HashMap<String, Any>()
        event["event"] = "initialized"
        MapPuts.putPair(width, event, "width", height, "height")
        event["duration"] = duration
        if (rotationCorrection != 0) {
            event["rotationCorrection"] = rotationCorrection
        }
        (payload as EventSink).success(event)
    }

    /**
     * Only kind 5 and kind 6 have their own branches; every other kind takes the token path below.
     */
    override fun then(task: Task<Any?>): Any? {
        var settings: ActionSettings? = null
        when (this.kind) {
            5 -> {
                // With no pending credential the incoming task is returned unchanged.
                var continued: Task<*> = task
                if ((payload as PendingCredentialHolder).pendingCredential != null) {
                    if (task.isSuccessful) {
                        val signInResult = task.result as SignInResultImpl
                        val user = signInResult.user
                        val credential = (payload as PendingCredentialHolder).pendingCredential
                        val details = signInResult.details
                        // A success is rebuilt with the same user and details plus the pending
                        // credential, so later code sees that credential on the result.
                        continued = Tasks.forResult(SignInResultImpl(user, details, credential))
                    } else {
                        val exception = task.exception
                        // On failure the pending credential is attached only to a
                        // CredentialException, and the same exception is passed on as a failed
                        // task.
                        if (exception is CredentialException) {
                            exception.credential = (payload as PendingCredentialHolder).pendingCredential
                        }
                        continued = Tasks.forException<Any?>(exception)
                    }
                }
                return continued
            }
            6 -> {
                // Copies the parent Uri into a builder; on failure nothing is added to it, so the
                // returned Uri is equal to the parent.
                val parent = payload as Uri
                val builder = parent.buildUpon()
                if (task.isSuccessful) {
                    // A successful token result is not handled here
                    Checks.check(task.result)
                    throw NullPointerException()
                }
                // The !! assumes that a task which did not succeed has a non-null exception.
                Log.e("RecaptchaActivity", "Unexpected error getting App Check token: " + task.exception!!.message)
                return builder.build()
            }
            else -> {
                // The token must be non-empty and must pass requireText before it is used.
                val tokenResult = task.result as TokenResult
                val auth = FirebaseAuth.getInstance(AppHandle.getInstance((payload as UserImpl).appName))
                val token = tokenResult.token
                Precondition.requireNotEmpty(token)
                Precondition.requireText(token)
                val tenantId = auth.i
                // Settings are built only when a tenant id is present; otherwise null settings are
                // passed in the final call.
                if (tenantId != null) {
                    val settingsBuilder = SettingsBuilder(0)
                    settings = ActionSettings(settingsBuilder)
                    settings.tenantId = tenantId
                }
                return auth.e.zza(auth.a, settings, token)
            }
        }
    }

    override fun toString(): String {
        return when (this.kind) {
            // Only kind 11 prints the wrapped Field; every other kind uses the default Object
            // text.
            11 -> (payload as Field).toString()
            else -> super.toString()
        }
    }

    /**
     * The loop reads the original bundle's keys while removing them from the copy, so the set
     * being iterated is never changed. Only "from" and keys starting with "google.c.a." survive:
     * {from, google.c.a.e, gcm.n.title} becomes {from, google.c.a.e}.
     */
    fun copyDataBundle(): Bundle {
        val newData = Bundle(payload as Bundle)
        for (key in (payload as Bundle).keySet()) {
            if (!key.startsWith("google.c.a.") && key != "from") {
                newData.remove(key)
            }
        }
        return newData
    }

    fun setException(exception: Exception?) {
        val future = payload as ResultFuture
        val failure = Failure(exception)
        // The compare-and-set succeeds only while the future's value is still null, so a second
        // call or an already completed future leaves it unchanged and does not complete it again.
        if (FutureBase.atomicHelper.casValue(future, null, failure)) {
            FutureBase.complete(future)
        }
    }

    fun size(): Int {
        // Counts the bytes of a ByteSequence payload, as made by copyFrom with kind 4.
        return (payload as ByteSequence).data.size
    }

    companion object {
        private const val TAG = "NotificationParams"
        private const val NOTIFICATION_PREFIX = "gcm.n."
        private const val KEY_LIGHT_SETTINGS = "gcm.n.light_settings"
        private const val KEY_EVENT_TIME = "gcm.n.event_time"

        @JvmStatic
        fun copyFrom(bytes: ByteArray, access: SecretAccess?): NotificationParams {
            // A null access object is rejected before any bytes are wrapped.
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return NotificationParams(ByteSequence.copyOf(bytes), 4)
        }

        /**
         * isEventFlagSet returns true if gcm.n.e or its counterpart gcm.notification.e is set to 1
         */
        @JvmStatic
        fun isEventFlagSet(data: Bundle): Boolean {
            // Both the "gcm.n.e" and "gcm.notification.e" forms are checked, and only the exact
            // text "1" counts, unlike getBoolean, which also accepts "true".
            return "1" == data.getString("gcm.n.e")
                    || "1" == data.getString("gcm.n.e".replace(NOTIFICATION_PREFIX, "gcm.notification."))
        }

        @JvmStatic
        fun stripNotificationPrefix(key: String): String {
            // "gcm.n.title" becomes "title", while a key such as "from" is returned unchanged.
            return if (key.startsWith(NOTIFICATION_PREFIX)) key.substring(NOTIFICATION_PREFIX.length) else key
        }
    }
}
