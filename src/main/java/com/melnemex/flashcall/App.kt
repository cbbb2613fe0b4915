/*
 * Starts the app process: activates Yandex Metrica with activity auto-tracking, gives each
 * non-main process its own WebView data directory on Android P and later, and registers
 * AppObserver on the process lifecycle. It then clears the interstitial flag, injects itself
 * through the Dagger component and initialises OneSignal.
 */
package com.melnemex.flashcall

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.onesignal.OneSignal
import com.melnemex.flashcall.di.AppComponent
import com.melnemex.flashcall.di.DaggerAppComponent
import com.melnemex.flashcall.di.DataModule
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App : MultiDexApplication() {
    /**
     * Built once, on first read; onCreate first reads it at the inject call.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .withApplication(this)
            .dataModule(DataModule(this))
            .build()
    }

    override fun onCreate() {
        super.onCreate()

        installYandex()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // Secondary processes need their own WebView data directory
            if (packageName != processName) {
                // This has to run before any WebView is created in this process, because WebView
                // throws once it is already loaded.
                WebView.setDataDirectorySuffix(processName)
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppObserver())
        // Cleared after the observer is registered, so a fresh launch starts with no pending
        // interstitial.
        AppObserver.IS_NEED_SHOW_INTER = false
        component.inject(this)

        OneSignal.startInit(this)
            .init()

    }

    /**
     * Finds this process's name by matching its pid in the running app process list, and returns
     * null when no entry matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }


    private fun installYandex() {
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    companion object {
        const val TEST_DEVICE = "D7A454C7C0F60E8B56194A598B65D79A"
    }
}
