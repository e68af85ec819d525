package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The startup chain of the splash screen. [prepare] starts a new chain whose last step reports the
 * end; the tasks added after it run from the last added to the first, each handing on with
 * Interceptor.proceed; the end is reported to the callback of [start], unless its activity is gone.
 */
object LaunchFlow {
    private val tasks = ArrayList<Interceptor>()

    private var activity: WeakReference<Activity>? = null

    private var callback: ((Boolean?) -> Unit)? = null

    private object Finish : Interceptor {
        override fun intercept(request: InterceptorRequest, interceptors: List<Interceptor>, interceptorIndex: Int) {
            val host = activity?.get()
            if (host != null && !host.isFinishing) callback?.invoke(true)
        }
    }

    fun prepare() {
        tasks.clear()
        tasks.add(Finish)
    }

    fun addTask(task: Interceptor) {
        tasks.add(task)
    }

    fun start(activity: Activity, callback: (Boolean?) -> Unit) {
        this.activity = WeakReference(activity)
        this.callback = callback
    }

    fun dispatch(request: InterceptorRequest) {
        val chain = ArrayList(tasks)
        chain.last().intercept(request, chain, chain.lastIndex)
    }
}
