/*
 * Sends events to AppMetrica through YandexMetrica.reportEvent. Most functions wrap a single name
 * as the JSON object {"name": "1"} under a fixed event type. reportNotification passes its string
 * through unchanged.
 */
package com.melnemex.flashcall.utils

import com.yandex.metrica.YandexMetrica

object Yandex {
    val INTER = "Interstitial Ad Opened"
    val NATIVE = "Native Ad Opened"

    fun reportScreen(screen: String) {
        // The screen name goes into the JSON unescaped.
        YandexMetrica.reportEvent("Screen", "{\"" + screen + "\": \"1\"}")
    }

    fun reportAd(ad: String) {
        YandexMetrica.reportEvent("Ad", "{\"" + ad + "\": \"1\"}")
    }

    fun reportNotification(event: String) {
        YandexMetrica.reportEvent("Notification", event)
    }

    fun reportClickAd(event: String) {
        YandexMetrica.reportEvent("Ad_click", "{\"" + event + "\": \"1\"}")
    }

    fun reportSubscribe(result: String) {
        YandexMetrica.reportEvent("Subscribe", "{\"" + result + "\": \"1\"}")
    }
}
