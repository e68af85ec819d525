package unnamed

import org.jetbrains.kotlin.descriptors.ClassifierDescriptor
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.incremental.components.LookupLocation
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.scopes.DescriptorKindFilter
import org.jetbrains.kotlin.resolve.scopes.MemberScope

/**
 * Provides the descriptors and classifiers contributed to a scope.
 */
interface DescriptorContributor {
    /**
     * Returns the contributed descriptors that pass [kindFilter] and [nameFilter].
     */
    public fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter = DescriptorKindFilter.ALL,
        nameFilter: (Name) -> Boolean = MemberScope.ALL_NAME_FILTER
    ): Collection<DeclarationDescriptor>

    /**
     * Returns the classifier with the given [name] looked up from [location], or null.
     */
    public fun getContributedClassifier(
        name: Name,
        location: LookupLocation
    ): ClassifierDescriptor?
}
