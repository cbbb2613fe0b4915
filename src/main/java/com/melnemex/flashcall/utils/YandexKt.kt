/*
 * Top-level string constants, reachable from Java through the YandexKt class.
 */
@file:JvmName("YandexKt")

package com.melnemex.flashcall.utils

val INTERSTITIAL = "interstitial"
val REWARD = "reward"
