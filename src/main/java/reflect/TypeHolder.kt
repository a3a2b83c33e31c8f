/*
 * Exposes one reflected java.lang.reflect.Type through getType.
 */
package reflect

import java.lang.reflect.Type

interface TypeHolder {
    fun getType(): Type
}
