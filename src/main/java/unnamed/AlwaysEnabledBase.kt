/*
 * Base class whose isEnabled always returns true.
 */
package unnamed

abstract class AlwaysEnabledBase : EnabledStateBase() {
  override fun isEnabled(): Boolean = true
}
