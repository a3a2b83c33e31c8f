/*
 * The constructor is private, so INSTANCE is the only instance that can exist.
 */
package channel

class JsonMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = JsonMessageCodec()
    }
}
