/*
 * Exercises NotificationParams built around a single platform object, each time with kind 0: a
 * ConnectivityManager, a LocaleResources, an EventSink, an IsolateExecutor or an
 * IntentSenderLauncher. Each test checks the one job that such a construction enables. Robolectric
 * shadows control the network state, the resources and the activity's launch record.
 */
package app.notification

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import callback.ErrorReporter
import channel.EventSink
import engine.IsolateExecutor
import hint.IntentSenderLauncher
import locale.LocaleResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsNetworkType() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val params = NotificationParams(manager, 0)
        // Replaces the active network's capabilities with a fresh set that holds exactly the given
        // transports.
        fun connect(vararg transports: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            transports.forEach { shadowOf(capabilities).addTransportType(it) }
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }
        connect(NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals("ethernet", params.getNetworkType())
        // With both VPN and Wi-Fi present, wifi is expected, so the VPN transport does not win.
        connect(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", params.getNetworkType())
        // Clearing the active network info is expected to give none, even though capabilities were
        // set earlier.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals("none", params.getNetworkType())
    }

    @Test
    fun readsStringForLocale() {
        // Reports the package name android, so resource lookups by name resolve against the
        // framework's own strings.
        val framework = object : ContextWrapper(app) {
            override fun getPackageName() = "android"
        }
        val params = NotificationParams(LocaleResources(framework), 0)
        // fr selects the French text, a null locale gives the default text, and an unknown name
        // gives null.
        assertEquals("Annuler", params.getStringForLocale("cancel", "fr"))
        assertEquals("Cancel", params.getStringForLocale("cancel", null))
        assertNull(params.getStringForLocale("no_such_string", "fr"))
    }

    @Test
    fun sendsPlayerEvents() {
        val events = ArrayList<Any?>()
        val params = NotificationParams(object : EventSink {
            override fun success(event: Any?) { events.add(event) }
        }, 0)
        // The range starts at the Int 0 and ends at the Long 5000; map equality compares these
        // boxed types, so 5000 must arrive widened to Long.
        params.sendBufferingUpdate(5000)
        params.sendInitialized(640, 480, 1000, 90)
        // rotationCorrection appears only when it is non-zero: 90 adds it to the map and 0 leaves
        // it out, while duration is always a Long.
        params.sendInitialized(640, 480, 1000, 0)
        assertEquals(mapOf("event" to "bufferingUpdate", "values" to listOf(listOf<Number>(0, 5000L))), events[0])
        assertEquals(mapOf("event" to "initialized", "width" to 640, "height" to 480, "duration" to 1000L,
            "rotationCorrection" to 90), events[1])
        assertEquals(mapOf("event" to "initialized", "width" to 640, "height" to 480, "duration" to 1000L), events[2])
    }

    @Test
    fun storesIsolateServiceId() {
        val executor = IsolateExecutor()
        // The listener is set before the message arrives, so it is already in place when onMessage
        // runs.
        executor.isolateServiceIdListener = Any()
        // The bytes are read as text, and that text is expected to become isolateServiceId
        // unchanged.
        NotificationParams(executor, 0).onMessage(ByteBuffer.wrap("isolates/42".toByteArray()), null)
        assertEquals("isolates/42", executor.isolateServiceId)
    }

    @Test
    fun launchesHintIntent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reported = ArrayList<String>()
        val reporter = object : ErrorReporter {
            override fun error(e: Exception, code: String, message: String?) { reported.add(code) }
        }
        val params = NotificationParams(IntentSenderLauncher(activity, reporter), 0)
        val pendingIntent = PendingIntent.getActivity(app, 0, Intent("hint"), PendingIntent.FLAG_IMMUTABLE)

        // A non-null PendingIntent is started through the activity, and its request code and
        // intent sender are read back from the shadow's last request.
        params.onSuccess(pendingIntent)
        val request = shadowOf(activity).lastIntentSenderRequest
        assertEquals(11012, request.requestCode)
        assertEquals(pendingIntent.intentSender, request.intentSender)

        // A null intent reports the code ERROR and starts nothing, so the last request is still
        // the earlier one.
        params.onSuccess(null)
        assertEquals(listOf("ERROR"), reported)
        assertEquals(request, shadowOf(activity).lastIntentSenderRequest)
    }
}
