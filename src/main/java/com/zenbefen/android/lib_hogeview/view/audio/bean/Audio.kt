/*
 * A track that can be parcelled across the binder to the audio service. writeToParcel and the
 * parcel constructor must keep the same field order: id, title, url, indexPic, channelTitle and
 * timeStatus.
 */
package com.zenbefen.android.lib_hogeview.view.audio.bean

import android.os.Parcel
import android.os.Parcelable

/** A track of the audio list, as it crosses to the audio service. */
class Audio() : Parcelable {
    var id: String? = null
    var title: String? = null
    var url: String? = null
    var indexPic: String? = null
    var channelTitle: String? = null
    var timeStatus: String? = null

    /**
     * The fields are read in exactly the order writeToParcel writes them; a new field must be
     * added at the same place in both.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        url = parcel.readString()
        indexPic = parcel.readString()
        channelTitle = parcel.readString()
        timeStatus = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(indexPic)
        parcel.writeString(channelTitle)
        parcel.writeString(timeStatus)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(parcel: Parcel) = Audio(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Audio>(size)
        }
    }
}
