/*
 * Covers NotificationParams jobs that work with tasks, futures and providers: completing a
 * TaskCompletionSource, continuing sign-in tasks with a pending credential, returning a fallback
 * Uri, sending token requests, failing a ResultFuture, copying secret bytes, choosing a Cipher
 * engine and tying a value to a Scope. The Task classes used here complete synchronously, so every
 * task is already complete when it is handed in.
 */
package app.notification

import android.net.Uri
import appcore.AppHandle
import authapi.CredentialException
import authapi.TokenResult
import authimpl.PendingCredentialHolder
import authimpl.SignInResultImpl
import authimpl.UserImpl
import builder.BuiltResult
import bytes.ByteSequence
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import crypto.EngineWrapper
import lifecycle.Scope
import lifecycle.ScopedValue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import secret.SecretAccess
import tasks.ResultFuture
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutionException
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class TaskJobsTest {
    @Test
    fun completesTaskWithStringResult() {
        val source = TaskCompletionSource<Any?>()
        val params = NotificationParams(source)
        // The string becomes the value of a BuiltResult; a second onSuccess throws because the
        // source's task is already complete.
        params.onSuccess("token")
        assertEquals("token", (source.task.result as BuiltResult).value)
        assertThrows(IllegalStateException::class.java) { params.onSuccess("again") }
    }

    @Test
    fun attachesPendingCredential() {
        // With the held credential pending and kind 5, then() returns a new task: a success
        // carries the user and details with the credential replaced, and a CredentialException
        // failure gets the credential set on it.
        val params = NotificationParams(PendingCredentialHolder("pending"), 5)
        val signedIn = params.then(Tasks.forResult(SignInResultImpl("user", "details", null))) as Task<*>
        val result = signedIn.result as SignInResultImpl
        assertEquals(listOf("user", "details", "pending"), listOf(result.user, result.details, result.credential))

        val failed = params.then(Tasks.forException(CredentialException("conflict"))) as Task<*>
        assertFalse(failed.isSuccessful)
        assertEquals("pending", (failed.exception as CredentialException).credential)

        val untouched = Tasks.forResult<Any?>("as it was")
        // When no credential is pending, the very same task instance comes back.
        assertSame(untouched, NotificationParams(PendingCredentialHolder(null), 5).then(untouched))
    }

    @Test
    fun recaptchaFailureGivesParentUri() {
        val parent = Uri.parse("https://example.test/recaptcha?mode=web")
        // With kind 6 and a parent Uri, a failed task makes then() return that Uri itself.
        val address = NotificationParams(parent, 6).then(Tasks.forException(Exception("no App Check token")))
        assertEquals(parent, address)
    }

    @Test
    fun sendsTokenRequest() {
        val user = UserImpl("token-app")
        // The test relies on the handler reaching this same FirebaseAuth through the user's app
        // name; AppHandle and FirebaseAuth each keep one instance per key.
        val auth = FirebaseAuth.getInstance(AppHandle.getInstance("token-app"))
        val params = NotificationParams(user, 0)

        params.then(Tasks.forResult(TokenResult("tok-1")))
        assertEquals("tok-1", auth.e.lastToken)
        // With no tenant id set, the request is sent without settings.
        assertNull(auth.e.lastSettings)

        // Once a tenant id is set, the request carries settings whose tenantId is copied from it.
        auth.i = "tenant-7"
        params.then(Tasks.forResult(TokenResult("tok-2")))
        assertEquals("tenant-7", auth.e.lastSettings!!.tenantId)

        // An empty token is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { params.then(Tasks.forResult(TokenResult(""))) }
    }

    @Test
    fun failsFutureOnce() {
        val future = ResultFuture()
        val params = NotificationParams(future, 0)
        val first = IllegalStateException("first")
        // Only the first exception sticks: the second must not replace it, and get() returns at
        // all only because setException also opens the latch, otherwise this call would hang.
        params.setException(first)
        params.setException(IllegalStateException("second"))
        val thrown = assertThrows(ExecutionException::class.java) { future.get() }
        assertSame(first, thrown.cause)
    }

    @Test
    fun copiesSecretBytes() {
        val bytes = byteArrayOf(1, 2, 3)
        val secret = NotificationParams.copyFrom(bytes, SecretAccess())
        // Changing the source after the copy shows that copyFrom kept its own bytes: size is 3 and
        // the payload still holds 1, 2, 3.
        bytes[0] = 9
        assertEquals(3, secret.size())
        assertArrayEquals(byteArrayOf(1, 2, 3), (secret.payload as ByteSequence).data)
        // A null SecretAccess throws a NullPointerException.
        assertThrows(NullPointerException::class.java) { NotificationParams.copyFrom(bytes, null) }
    }

    @Test
    fun choosesCipherEngine() {
        val params = NotificationParams(EngineWrapper())
        // With no provider, the installed providers are searched, and an unknown transformation
        // lets Cipher.getInstance's NoSuchAlgorithmException through.
        assertEquals("AES/GCM/NoPadding", (params.getInstance("AES/GCM/NoPadding") as Cipher).algorithm)
        assertThrows(NoSuchAlgorithmException::class.java) { params.getInstance("NoSuchCipher/X/Y") }
    }

    @Test
    fun scopedValueClosesWithScope() {
        val scope = Scope()
        // The value starts open, and only close() clears isOpen, so provide must register a close
        // handler on this scope for the check after scope.close() to pass.
        val value = NotificationParams().provide(scope) as ScopedValue
        assertTrue(value.isOpen)
        scope.close()
        assertFalse(value.isOpen)
    }
}
