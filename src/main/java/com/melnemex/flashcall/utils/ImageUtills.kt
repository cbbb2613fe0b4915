/*
 * Loads images with Picasso and sets the device wallpaper through WallpaperManager.
 * loadImageAndSetAsWallpaper only decodes a file from the app's internal files directory into the
 * caller's Picasso Target, leaving it to the target to use the bitmap. changeWallpaper and
 * resizeBitmap work on plain bitmaps, and refreshWallpaper re-applies the current static
 * wallpaper.
 */
package com.melnemex.flashcall.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.widget.ImageView
import com.makeramen.roundedimageview.RoundedDrawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.IOException

object ImageUtills {

    val TAG = ImageUtills::class.java.simpleName

    fun loadImage(imageView: ImageView, url: String) {
        Picasso.get().load(url).into(imageView)
    }

    fun loadImageAndSetAsWallpaper(
        context: Context,
        fileName: String,
        target: Target
    ) {
        Log.d(TAG, "loadImageAndSetAsWallpaper $fileName")
        val fileDir = context.filesDir.absolutePath
        val image = File(fileDir, fileName)
        // If the file is missing nothing is loaded, so the target gets no callback at all.
        if (image.exists()) {
            Log.d(TAG, "Picasso start load")
            Picasso.get().load(image).into(target)
        }
    }

    @Throws(IOException::class)
    fun changeWallpaper(bitmap: Bitmap, context: Context): Boolean {
        Log.d(TAG, "changeWallpaper")
        WallpaperManager.getInstance(context.applicationContext).setBitmap(bitmap)
        return true
    }

    fun resizeBitmap(bitmap: Bitmap, size: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Only the height is capped, keeping the aspect ratio: 1000x2000 with size 500 becomes
        // 250x500. A wide, short bitmap is returned unchanged.
        return if (height > size) {
            Bitmap.createScaledBitmap(
                bitmap,
                (size * (width.toFloat() / height)).toInt(),
                size,
                true
            )
        } else {
            bitmap
        }
    }

    interface WallpaperSetCallback {
        fun onWallpaperSetFail()
    }

    fun refreshWallpaper(context: Context) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)
            // A null wallpaperInfo means no live wallpaper is set, so only a static one is
            // re-applied. Any exception is printed and ignored.
            if (wallpaperManager.wallpaperInfo == null) {
                val drawable = wallpaperManager.peekDrawable()
                val bitmap = RoundedDrawable.drawableToBitmap(drawable)
                wallpaperManager.setBitmap(bitmap)
                // A bitmap drawable hands over its own bitmap, which the cached wallpaper still
                // uses; only a bitmap drawn for this call is recycled.
                if (drawable !is BitmapDrawable) bitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
