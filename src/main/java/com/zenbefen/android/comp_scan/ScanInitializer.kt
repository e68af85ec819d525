/*
 * Registers the shared QrCodeDecoder instance with DecoderRegistry during pre-initialization,
 * after the base class's own pre-initialize step.
 */
package com.zenbefen.android.comp_scan

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseInitializer
import unnamed.DecoderRegistry
import unnamed.QrCodeDecoder

/**
 * 注册二维码解析器
 *
 */
class ScanInitializer : BaseInitializer() {
    override fun preInitialize(context: Context) {
        super.preInitialize(context)

        DecoderRegistry.instance.register(QrCodeDecoder.instance)
    }
}
