/*
 * Hyphens are needed because forLanguageTag splits only on them and drops ill-formed subtags
 * instead of throwing; pt_BR becomes pt-BR, which parses to language pt and region BR.
 */
package locale

import android.content.Context
import java.util.Locale

/** Reads a context's resources in other locales. */
class LocaleResources(val context: Context) {
    companion object {
        /** The Locale of a language tag such as fr, pt-BR or pt_BR. */
        @JvmStatic
        fun parseLocale(tag: String): Locale = Locale.forLanguageTag(tag.replace('_', '-'))
    }
}
