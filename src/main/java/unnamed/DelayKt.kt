/*
 * Chooses the delay implementation once, at load time. The main dispatcher is used only when the
 * system property enables it, the dispatcher is present and it supports delays; otherwise
 * FallbackExecutor is used.
 */
package unnamed

private val useMainDelay = booleanSystemProperty("kotlinx.coroutines.main.delay", false)

fun createDefaultDelay(): DelaySupport {
  return if (!useMainDelay) {
    FallbackExecutor
  } else {
    val main = DispatcherRegistry.main
    if (main.isMissing() || main !is DelaySupport) FallbackExecutor else main
  }
}

val defaultDelay: DelaySupport = createDefaultDelay()
