/*
 * Gives the Flutter audio channel one method per call. Each method takes the MethodCall's
 * arguments and answers through its MethodChannel.Result, which Flutter accepts once per call.
 */
package com.zenbefen.android.lib_architecture.reflect.audio

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The audio calls of the Flutter pages, for an audio player found by reflection. */
interface IHmasAudioPlayer {
    /**
     * Every path must reply with success, error or notImplemented, or the Dart call never
     * completes.
     */
    fun setAudioFloatWindowType(call: MethodCall, result: MethodChannel.Result)

    fun setAudioPlaySpeed(call: MethodCall, result: MethodChannel.Result)

    fun setPlayIndex(call: MethodCall, result: MethodChannel.Result)

    fun setAudioPlayState(call: MethodCall, result: MethodChannel.Result)

    fun setAudioSeekTime(call: MethodCall, result: MethodChannel.Result)

    fun clearPlayData(call: MethodCall, result: MethodChannel.Result)

    fun setPlayData(call: MethodCall, result: MethodChannel.Result)

    fun getPlayAudioData(call: MethodCall, result: MethodChannel.Result)
}
