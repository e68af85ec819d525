/*
 * Gathers one share as mutable, all-optional fields that the share code fills step by step. The
 * bitmaps are held in memory, and scene stays 0 until a platform sets it.
 */
package com.zenbefen.android.lib_architecture.model

import android.graphics.Bitmap
import unnamed.ShareContentType
import unnamed.ShareScene

/** What a share sends, where, and through which platform ([brand]). */
class ShareModel {
    var contentType: ShareContentType? = null
    var title: String? = null
    var description: String? = null
    var shareUrl: String? = null
    var shareImageURL: String? = null
    var shareType: ShareScene? = null
    var brand: String? = null
    var thumbData: Bitmap? = null
    var shareImage: Bitmap? = null
    /** Where [shareImage] is stored, for the platforms that share a file. */
    var shareImageAbsPath: String? = null
    /** The platform's own code for the scene, set by the platform. */
    var scene: Int = 0
}
