/*
 * Checks how NotificationParams reads a notification payload held in a Bundle: typed getters over
 * string values, parsed JSON settings, localized text, the event flag and the analytics copy.
 * Every value goes in as a string, so each getter has to parse it. Robolectric supplies Bundle and
 * the framework resources.
 */
package app.notification

import android.os.Bundle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BundleJobsTest {
    /**
     * Puts every pair into a Bundle as a string, and that Bundle becomes the payload, as
     * copiesAnalyticsData reads back.
     */
    private fun params(vararg pairs: Pair<String, String>): NotificationParams {
        val bundle = Bundle()
        for ((key, value) in pairs) bundle.putString(key, value)
        return NotificationParams(bundle)
    }

    @Test
    fun readsMessageFields() {
        // The title is stored under the gcm.notification prefix but read back as gcm.n.title, so
        // lookups are expected to try both prefixes.
        val params = params(
            "gcm.notification.title" to "Hello",
            "gcm.n.flag" to "1", "gcm.n.on" to "true",
            "gcm.n.count" to "12", "gcm.n.bad" to "x",
            "gcm.n.event_time" to "1700000000000",
            "gcm.n.json" to "[1,",
            "gcm.n.body_loc_key" to "body_key", "gcm.n.body_loc_args" to "[\"a\", 2]"
        )
        assertEquals("Hello", params.getString("gcm.n.title"))
        // Both "1" and "true" count as true, while a missing key gives false rather than an
        // exception.
        assertTrue(params.getBoolean("gcm.n.flag"))
        assertTrue(params.getBoolean("gcm.n.on"))
        assertFalse(params.getBoolean("gcm.n.missing"))
        // The count is parsed from its text; "x" is not a number, so it gives null instead of
        // throwing.
        assertEquals(12, params.getInteger("gcm.n.count"))
        assertNull(params.getInteger("gcm.n.bad"))
        // The event time is parsed as a Long, since 1700000000000 is far above the Int maximum of
        // 2147483647.
        assertEquals(1700000000000L, params.getEventTime())
        // "[1," is truncated JSON, and the getter is expected to give null for it rather than
        // throw.
        assertNull(params.getJSONArray("gcm.n.json"))
        // getLocKey and getLocArgs take the base key and read it with _loc_key or _loc_args
        // appended; mixed JSON arguments come back as strings, so 2 becomes "2".
        assertEquals("body_key", params.getLocKey("gcm.n.body"))
        assertArrayEquals(arrayOf("a", "2"), params.getLocArgs("gcm.n.body"))
    }

    @Test
    fun readsLightSettings() {
        fun light(json: String) = params("gcm.n.light_settings" to json).getLightSettings()
        // A six-digit color gains full alpha, so #FF0000 becomes 0xFFFF0000 and #000000 becomes
        // 0xFF000000, while #00000000 is expected to give null.
        assertArrayEquals(intArrayOf(0xFFFF0000.toInt(), 100, 200), light("[\"#FF0000\", 100, 200]"))
        assertArrayEquals(intArrayOf(0xFF000000.toInt(), 1, 2), light("[\"#000000\", 1, 2]"))
        assertNull(light("[\"#00000000\", 1, 2]"))
        // An array with only two items, color and one number, gives null.
        assertNull(light("[\"#FF0000\", 100]"))
    }

    @Test
    fun readsVibrateTimings() {
        fun timings(json: String) = params("gcm.n.vibrate_timings" to json).getVibrateTimings()
        // Timings come back as a LongArray with the same numbers, while the one-element array [5]
        // is expected to give null.
        assertArrayEquals(longArrayOf(0, 200, 100, 200), timings("[0, 200, 100, 200]"))
        assertNull(timings("[5]"))
    }

    @Test
    fun localizesText() {
        val resources = RuntimeEnvironment.getApplication().resources
        // A literal title takes precedence over its _loc_key.
        assertEquals("Plain", params("gcm.n.title" to "Plain", "gcm.n.title_loc_key" to "cancel")
            .getLocalizedString(resources, "android", "gcm.n.title"))
        // With only a loc key, the named string is looked up in the resources of the given
        // package, android here.
        assertEquals("Cancel", params("gcm.n.title_loc_key" to "cancel")
            .getLocalizedString(resources, "android", "gcm.n.title"))
        // The arguments from _loc_args fill the looked-up format string, producing Default
        // (Bells).
        assertEquals("Default (Bells)", params(
            "gcm.n.title_loc_key" to "ringtone_default_with_actual", "gcm.n.title_loc_args" to "[\"Bells\"]"
        ).getLocalizedString(resources, "android", "gcm.n.title"))
        // A resource name that does not exist gives null instead of throwing.
        assertNull(params("gcm.n.title_loc_key" to "no_such_string")
            .getLocalizedString(resources, "android", "gcm.n.title"))
    }

    @Test
    fun checksEventFlagAndStripsPrefix() {
        fun flagged(key: String, value: String) = NotificationParams.isEventFlagSet(Bundle().apply { putString(key, value) })
        // The flag must be exactly "1", under either prefix; unlike getBoolean, "true" does not
        // count.
        assertTrue(flagged("gcm.n.e", "1"))
        assertTrue(flagged("gcm.notification.e", "1"))
        assertFalse(flagged("gcm.n.e", "true"))
        assertEquals("title", NotificationParams.stripNotificationPrefix("gcm.n.title"))
    }

    @Test
    fun copiesAnalyticsData() {
        val params = params("from" to "sender", "google.c.a.e" to "1", "gcm.n.title" to "Hi")
        val copy = params.copyDataBundle()
        // The copy keeps from and google.c.a.e and drops the gcm.n key, while the original Bundle
        // still holds all three.
        assertEquals(setOf("from", "google.c.a.e"), copy.keySet())
        assertEquals(3, (params.payload as Bundle).size())
    }
}
