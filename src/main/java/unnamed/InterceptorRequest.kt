package unnamed

import android.view.ViewGroup

/** What the startup chain works in: the view it may show its steps in, and the splash screen. */
data class InterceptorRequest(
    val container: ViewGroup,
    val splashScreen: SplashReadiness.Screen? = null,
)
