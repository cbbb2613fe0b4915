/*
 * Wallpaper service whose engine plays the stored video on the wallpaper surface. The engine
 * listens for ACTION_REFRESH from its creation until its destruction. It builds a player whenever
 * a surface appears or a refresh arrives, starts or pauses that player as visibility changes, and
 * releases it when the surface or the engine goes away. At most one player is held at a time,
 * because every load releases the previous one first.
 */
package com.melnemex.flashcall.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import androidx.preference.PreferenceManager
import java.io.File

/**
 * Live wallpaper that plays, looping, the video named by the default preference "url"
 * (a path under filesDir, as ScreenSaverInstallActivity stores it).
 */
class CustomWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        private var mediaPlayer: MediaPlayer? = null
        private var holder: SurfaceHolder? = null

        /**
         * The install screen sends REFRESH when it picks a video, so the new one is loaded.
         */
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                load()
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // The receiver is registered for the engine's whole life and unregistered in
            // onDestroy. A refresh that arrives while there is no surface only releases the old
            // player, because load then returns at the holder check.
            registerReceiver(receiver, IntentFilter(ACTION_REFRESH))
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The holder is kept so that a later refresh can bind a new player to the same
            // surface.
            this.holder = holder
            load()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // The player is paused, not released, while the wallpaper is hidden, so it resumes
            // from the same place.
            if (visible) mediaPlayer?.start() else mediaPlayer?.pause()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            this.holder = null
            // The player lets go before the surface does. Clearing the holder first means a
            // refresh that arrives now builds nothing.
            release()
        }

        override fun onDestroy() {
            super.onDestroy()
            unregisterReceiver(receiver)
            release()
        }

        /**
         * Does nothing until there is a surface and a stored file name.
         */
        private fun load() {
            // Releasing first makes a refresh swap players instead of stacking them. When no file
            // name is stored, no player is left at all.
            release()
            val surfaceHolder = holder ?: return
            val fileName = PreferenceManager.getDefaultSharedPreferences(this@CustomWallpaperService)
                .getString("url", "")
            if (TextUtils.isEmpty(fileName)) return
            val player = MediaPlayer()
            mediaPlayer = player
            try {
                player.setSurface(surfaceHolder.surface)
                player.isLooping = true
                // The player starts on prepare only while the wallpaper is visible; otherwise
                // onVisibilityChanged starts it later.
                player.setOnPreparedListener { if (isVisible) it.start() }
                // For example, a stored name "a.mp4" plays filesDir/a.mp4. The non-null assertion
                // holds because TextUtils.isEmpty already returned on null.
                player.setDataSource(File(filesDir, fileName!!).absolutePath)
                player.prepareAsync()
            } catch (e: Exception) {
                Log.e(TAG, "Cannot play $fileName", e)
                release()
            }
        }

        private fun release() {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    companion object {
        private val TAG = CustomWallpaperService::class.java.simpleName
        const val ACTION_REFRESH = "com.your.package.REFRESH"
    }
}
