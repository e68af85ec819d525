/*
 * Context exception handler that forwards exceptions on API 26 and 27 only. It looks up Thread's
 * getUncaughtExceptionPreHandler by reflection once, caches the outcome and passes the exception
 * to the handler that method returns.
 */
package unnamed

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Passes uncaught exceptions to the thread's pre-handler on API levels 26 and 27.
 */
class PreHandlerExceptionHandler :
  AbstractContextElement(ContextExceptionHandler.Key),
  ContextExceptionHandler {

  // Holds this while the pre-handler has not been looked up yet
  @Volatile
  private var preHandler: Any? = this

  override fun handleException(context: ExecutionContext, exception: Throwable) {
    // 26 until 28 covers only API levels 26 and 27.
    if (Build.VERSION.SDK_INT in 26 until 28) {
      val handleMethod = getPreHandler()
      // The method is invoked with a null receiver; a null or non-handler result means nothing is
      // forwarded.
      val handler = handleMethod?.invoke(null)
      if (handler is Thread.UncaughtExceptionHandler) {
        handler.uncaughtException(Thread.currentThread(), exception)
      }
    }
  }

  fun getPreHandler(): Method? {
    val current = preHandler
    // The field holds this as a "not looked up yet" marker, so a cached null, meaning the lookup
    // failed, is returned without another try.
    if (current !== this) {
      return current as Method?
    }

    val method = try {
      var isStatic = false
      val preHandler =
        Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
      // Only a public static method is accepted, because it is invoked without an instance.
      if (Modifier.isPublic(preHandler.modifiers) && Modifier.isStatic(preHandler.modifiers)) {
        isStatic = true
      }
      if (isStatic) {
        preHandler
      } else {
        null
      }
    } catch (ignored: Throwable) {
      // Any failure, such as NoSuchMethodException, is cached as null.
      null
    }
    preHandler = method
    return method
  }
}
