package unnamed

interface Interceptor {

    /**
     * Called to serve an interceptor request. Implementations should call [Interceptor.proceed] to hand off
     * the request to the next interceptor in the chain.
     */
    fun intercept(
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    )
    /**
     * Continue interceptor chain.
     */
    fun proceed(
        request: InterceptorRequest,
        interceptors: List<Interceptor>,
        interceptorIndex: Int
    ){
        // Default implementation moves to next interceptor
        if (interceptorIndex > 0) {
            // The chain runs backwards; starting at index 2 of three interceptors, the order is 2,
            // 1, 0. Proceeding from index 0 does nothing.
            interceptors[interceptorIndex - 1].intercept(request, interceptors, interceptorIndex - 1)
        }
    }
}
