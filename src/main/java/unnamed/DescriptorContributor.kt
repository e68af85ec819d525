package unnamed

/**
 * Provides the descriptors and classifiers contributed to a scope.
 */
interface DescriptorContributor {
    /**
     * Returns the contributed descriptors that pass [kindFilter] and [nameFilter].
     */
    public fun getContributedDescriptors(
        kindFilter: h90 = h90.o,
        nameFilter: (nz1) -> Boolean = zs1.a.a()
    ): Collection<h10>

    /**
     * Returns the classifier with the given [name] looked up from [location], or null.
     */
    public fun getContributedClassifier(
        name: nz1,
        location: un1
    ): dq?
}
