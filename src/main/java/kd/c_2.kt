/*
 * Declares a single abstract method h that takes one nullable value of any type and returns
 * nothing.
 */
package kd

/** Takes one raw reply that comes back on a message channel. */
interface c_2 {
    fun h(it: Any?)
}
