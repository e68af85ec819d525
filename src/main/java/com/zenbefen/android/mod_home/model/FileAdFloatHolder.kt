/*
 * Turns the float-ad payload of an AdvertisementBean into a list of AdFloat, and defines a holder
 * that pairs a URL and an optional file with its AdFloat. The payload is first written back to
 * JSON, then read as one object or as an array depending on its runtime type.
 */
package com.zenbefen.android.mod_home.model

import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import unnamed.JsonUtils
import unnamed.Logger
import java.io.File
import java.lang.reflect.Type

class FileAdFloatHolder(
    var url: String,
    var file: File?,
    var adFloat: AdFloat?
) {
    companion object {
        val SLIDER = "slider"
        val TILED = "tiled"

        /**
         * 广告信息
         */
        fun parseAdFloatList(advertisementBean: AdvertisementBean?): List<AdFloat> {
            val list: MutableList<AdFloat> = ArrayList()
            try {
                if (advertisementBean != null) {
                    val jsonFloat = JsonUtils.toJson(advertisementBean.getFloat())
                    Logger.debug("广告数据-------------->$jsonFloat")
                    // A Map payload gives a one-element list. A List payload is read whole and
                    // returned at once. Any other value, null included, leaves the list empty.
                    when (advertisementBean.getFloat()) {
                        is Map<*, *> -> {
                            list.add(JsonUtils.fromJson(jsonFloat, AdFloat::class.java))
                        }

                        is List<*> -> {
                            val type: Type = object : TypeToken<ArrayList<AdFloat?>?>() {}.type
                            val mItem: MutableList<AdFloat> = Gson().fromJson(jsonFloat, type)
                            return mItem
                        }
                    }
                }
            } catch (e: Exception) {
                // On a parse failure the stack trace is printed and the list built so far,
                // normally empty, is returned.
                e.printStackTrace()
            }
            return list
        }
    }
}
