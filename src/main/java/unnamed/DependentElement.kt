package unnamed

/** A survey element shown only when the elements it depends on have the given answers. */
interface DependentElement<T> {
    fun dependsOn(): Map<T, Set<T>>
}
