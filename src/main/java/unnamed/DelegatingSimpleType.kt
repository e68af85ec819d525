/*
 * Delegating type whose isNullable is always true and whose replaceDelegate wraps the new delegate
 * in a fresh DelegatingSimpleType.
 */
package unnamed

internal class DelegatingSimpleType(delegate: SimpleTypeDelegate) : DelegatingTypeBase(delegate) {
    override val isNullable: Boolean
        get() = true
    
    override fun replaceDelegate(delegate: SimpleTypeDelegate) = DelegatingSimpleType(delegate)
}
