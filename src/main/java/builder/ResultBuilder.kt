/*
 * build() copies the kind and the current value into a BuiltResult data class; the value is null
 * unless set before the call.
 */
package builder

/** Builds a result of the given kind that carries value. */
class ResultBuilder(val kind: Int) {
    var value: String? = null

    fun build(): BuiltResult = BuiltResult(kind, value)
}

data class BuiltResult(val kind: Int, val value: String?)
