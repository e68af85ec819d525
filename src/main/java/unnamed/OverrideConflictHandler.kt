/*
 * Reporter that funnels pairwise conflicts and inherited-versus-current conflicts into one
 * abstract handleConflict callback.
 */
package unnamed

abstract class OverrideConflictHandler : ConflictReporter() {
    override fun reportConflictPair(first: Member, second: Member) {
        handleConflict(first, second)
    }
    
    /**
     * The inherited member always goes into the first argument.
     */
    override fun reportConflictFromSuper(fromSuper: Member, fromCurrent: Member) {
        handleConflict(fromSuper, fromCurrent)
    }
    
    abstract fun handleConflict(first: Member, second: Member)
}
