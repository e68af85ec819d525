/*
 * Deferred whose value is fixed at construction; DeferredBase receives null.
 */
package unnamed

class ConstantDeferred(
    source: MemberOwner,
    override val value: Any
) : DeferredBase(source, null), Deferred
