// A small replacement of the EasyPhotos library (com.huantansheng.easyphotos.models.album.entity):
// one picked image, its content uri and file path, passed back in the result Intent.
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class Photo(val uri: Uri, val path: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(path)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "Photo(uri=$uri, path=$path)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel): Photo =
                Photo(source.readParcelable(Uri::class.java.classLoader)!!, source.readString()!!)

            override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
        }
    }
}
