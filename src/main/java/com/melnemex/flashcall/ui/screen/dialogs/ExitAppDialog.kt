/*
 * Exit confirmation dialog: the close icon only dismisses it, while the exit button first tells
 * the host activity through OnExitDialogListener and then dismisses. For non-premium users it also
 * requests a native ad. When one arrives while the view still exists, it fills the unav view and
 * reveals the rAd container. The host is checked in onAttach and released in onDetach, so the
 * listener is only present while the dialog is attached.
 */
package com.melnemex.flashcall.ui.screen.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.interfaces.OnExitDialogListener
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Yandex
import javax.inject.Inject

class ExitAppDialog : DialogFragment(), AdMobHelper.NativeCallBack {
    private var listenerExit: OnExitDialogListener? = null

    @Inject lateinit var repository: Repository

    private var adHelper: AdMobHelper = AdMobHelper(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.ImageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_close_app, null)
        // The window background is made transparent so only the inflated layout's own drawing is
        // visible.
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.bExit).setOnClickListener {
            // onAttach guarantees the listener while the dialog is attached; the host is notified
            // before the dialog goes away.
            listenerExit!!.onExitClick()
            dismiss()
        }

        initAd()
    }

    private fun initAd() {
        if (!repository.isPremium()) {
            // Premium users request no ad, so onNativeLoaded never runs and rAd is never made
            // visible.
            adHelper.initNative(context!!, this, R.string.ad_native_close_app, R.string.ad_native_close_app2, R.string.ad_native_close_app3)
        }
    }

    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // An ad that arrives after the dialog is closed finds no view and is not shown.
        if (view == null) return
        // Skipped when the layout holds no unav view, leaving rAd as the layout declares it.
        if (requireView().findViewById<UnifiedNativeAdView>(R.id.unav) != null) {
            val adView = requireView().findViewById<UnifiedNativeAdView>(R.id.unav)
            AdMobHelper.populateUnifiedNativeAdView(unifiedNativeAd, adView, AdMobHelper.NO_BODY)
            val layout = requireView().findViewById<RelativeLayout>(R.id.rAd)
            layout.visibility = View.VISIBLE
            Yandex.reportAd(Yandex.NATIVE)
        }
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("ExitDialog Screen")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement OnExitDialogListener fails right away instead of at the
        // first click.
        when (context) {
            is OnExitDialogListener -> listenerExit = context
            else -> throw RuntimeException("$context must implement OnExitDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listenerExit = null
    }

    companion object {
        val TAG: String = ExitAppDialog::class.java.simpleName
    }
}
