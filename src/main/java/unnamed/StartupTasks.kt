/*
 * Steps of the startup interceptor chain: each does its work and then calls proceed to pass the
 * request to the next step. A step that leaves out proceed therefore ends the chain.
 */
package unnamed

/** Every launch, first of all: asks the backend for config updates and the dynamic config. */
class InitialStartupTask : Interceptor {
    override fun intercept(request: InterceptorRequest, interceptors: List<Interceptor>, interceptorIndex: Int) {
        // The config calls come before proceed, so they start ahead of every later step.
        ConfigCenter.checkConfigUpdate()
        ConfigCenter.updateDynamicConfig()
        proceed(request, interceptors, interceptorIndex)
    }
}

/** The first launch of a version: sets the launcher icon the config names for it. */
class ConditionalStartupTask : Interceptor {
    override fun intercept(request: InterceptorRequest, interceptors: List<Interceptor>, interceptorIndex: Int) {
        ConfigCenter.applyAlternateIcon(request.container.context)
        proceed(request, interceptors, interceptorIndex)
    }
}

/** Every launch, once the user has agreed: fetches the launch ad of the next launch and the home ad. */
class CommonStartupTask : Interceptor {
    override fun intercept(request: InterceptorRequest, interceptors: List<Interceptor>, interceptorIndex: Int) {
        ConfigCenter.requestLaunchAd()
        ConfigCenter.requestHomeAd()
        proceed(request, interceptors, interceptorIndex)
    }
}

/** Below Android 12, which has no system splash screen to wait for: goes on after the first frame. */
class LegacyStartupTask : Interceptor {
    override fun intercept(request: InterceptorRequest, interceptors: List<Interceptor>, interceptorIndex: Int) {
        // proceed runs later on the main thread, from the container's message queue, rather than
        // inside this call.
        request.container.post { proceed(request, interceptors, interceptorIndex) }
    }
}
