/*
 * Declares elements that report, for each key, a set of keys of the same type.
 */
package unnamed

interface DependentElement<T> {
    fun dependsOn(): Map<T, Set<T>>
}
