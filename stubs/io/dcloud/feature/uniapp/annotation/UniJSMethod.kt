/* Stand-in for DCloud uni-app's annotations (not served): a component method a page may call. */
package io.dcloud.feature.uniapp.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UniJSMethod(val uiThread: Boolean = true)
