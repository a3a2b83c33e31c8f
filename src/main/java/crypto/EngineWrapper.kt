package crypto

import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

/** Gives the Cipher engine of an algorithm. */
class EngineWrapper {
    /** From provider, or from the installed providers when it is null. */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getInstance(algorithm: String, provider: Provider?): Cipher =
        if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
}
