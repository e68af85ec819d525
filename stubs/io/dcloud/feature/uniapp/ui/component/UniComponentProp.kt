/* Stand-in for DCloud uni-app's annotations (not served): the component method that takes a prop of this name. */
package io.dcloud.feature.uniapp.ui.component

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UniComponentProp(val name: String)
