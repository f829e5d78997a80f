/*
 * Looks up app resources by type name and entry name and turns lookup failures into fallback
 * values instead of exceptions. Each named getter resolves an identifier through getIdentifier,
 * then loads the value from Resources. Any exception is printed and the getter returns its preset
 * default: -1 for ids and colors, null for strings and drawables. getFont takes a resource id
 * directly and returns null on failure.
 */
package com.ts.base.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

object ResourceLoadUtil {
    const val ID = "id"
    const val STRING = "string"
    const val COLOR = "color"
    const val DRAWABLE = "drawable"
    const val LAYOUT = "layout"
    const val STYLE = "style"
    const val DIMEN = "dimen"

    fun getId(resource: Resources, packageName : String?, name: String?): Int {
        // -1 comes back only if the lookup throws; a name that is simply not found makes
        // getIdentifier return 0, which is returned unchanged.
        var id = -1
        try {
            id = getIdentifier(resource, ID, packageName, name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return id
    }

    fun getString(resource: Resources, packageName : String?, name: String?): String? {
        var result: String? = null
        try {
            result = resource.getString(getIdentifier(resource, STRING, packageName, name))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getColor(resource: Resources, packageName : String?, name: String?): Int {
        // The fallback -1 is 0xFFFFFFFF, opaque white, so a failed lookup looks the same as a real
        // white color.
        var color = -1
        try {
            color = resource.getColor(getIdentifier(resource, COLOR, packageName, name))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return color
    }

    fun getDrawable(resource: Resources, packageName : String?, name: String?): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = resource.getDrawable(getIdentifier(resource, DRAWABLE, packageName, name))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return drawable
    }

    fun getFont(context : Context?, fontResId: Int): Typeface? {
        try {
            // A null context makes the !! throw, which is caught below and yields null.
            return ResourcesCompat.getFont(context!!, fontResId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getIdentifier(resource: Resources,
                      type: String?,
                      packageName : String?,
                      name: String?): Int {
        // The platform method takes name, then type, then package, so the arguments are reordered
        // from this method's own parameter order.
        return resource.getIdentifier(name, type, packageName)
    }
}
