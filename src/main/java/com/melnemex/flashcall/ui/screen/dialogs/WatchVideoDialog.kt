/*
 * Dialog offering a rewarded video: pressing Show swaps the button for a progress bar and loads
 * the ad, which is shown as soon as it loads. A reward dismisses the dialog and calls the host's
 * onRewarded. A load failure calls showError and restores the button. The host must implement
 * OnDialogListener, and the ad instance is created in onCreate with the context captured in
 * onAttach.
 */
package com.melnemex.flashcall.ui.screen.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.melnemex.flashcall.R
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Yandex

class WatchVideoDialog : DialogFragment() {
    private var listener: OnDialogListener? = null
    private var adRequest: AdRequest? = null
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * Set in onAttach, which runs before onCreate, so getRewardedVideoAdInstance receives the host
     * activity.
     */
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImageDialog)
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext)
        // The listener is wired before any load can start, since loads begin only from the Show
        // button.
        rewardedVideoAd!!.rewardedVideoAdListener = rewardedVideoAdListener
        // Built once and reused for every press of Show.
        adRequest = AdMobHelper.makeAdRequest()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_wv, container, false)
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.bShow).setOnClickListener {
            showLoading()
            // Each press starts a new load; the button is hidden while loading, so it can't be
            // pressed again until hideLoading restores it.
            rewardedVideoAd!!.loadAd(getString(R.string.ad_rewarde), adRequest)
        }
    }

    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.bShow).visibility = View.GONE
    }

    private fun hideLoading() {
        // An answer that arrives after the dialog is closed finds no view to change.
        if (view == null) return
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.bShow).visibility = View.VISIBLE
    }

    private val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
        override fun onRewardedVideoAdLoaded() {
            // The ad is shown only while the dialog is still attached
            if (listener != null) {
                // The loading state is cleared after show(), so the Show button is visible again
                // behind the video.
                rewardedVideoAd!!.show()
                hideLoading()
                Yandex.reportAd("Rewarded Ad Opened")
            }
        }

        override fun onRewardedVideoAdOpened() {}
        override fun onRewardedVideoStarted() {}
        override fun onRewarded(rewardItem: RewardItem) {
            // The dialog is dismissed before the host is told, and the null checks cover a reward
            // that arrives after the fragment has lost its dialog or host.
            if (dialog != null) {
                dialog!!.dismiss()
            }
            listener?.onRewarded()
        }

        override fun onRewardedVideoAdClosed() {}
        override fun onRewardedVideoAdLeftApplication() {}
        override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
            // errorCode isn't examined; every load failure is reported the same way, and the user
            // can press Show again.
            listener?.showError()
            hideLoading()
        }

        override fun onRewardedVideoCompleted() {}
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("WatchVideo Screen")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is OnDialogListener -> {
                mContext = context
                listener = context
            }
            else -> throw RuntimeException("$context must implement OnExitDialogListener")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad instance may outlive the dialog, so it no longer calls back into it.
        rewardedVideoAd?.rewardedVideoAdListener = null
    }

    override fun onDetach() {
        super.onDetach()
        // Both references to the host are dropped, so later ad callbacks skip the listener calls
        // and onRewardedVideoAdLoaded won't show the ad.
        mContext = null
        listener = null
    }

    companion object {
        val TAG: String = WatchVideoDialog::class.java.simpleName
    }

    /**
     * Host-side callbacks: onRewarded after a completed reward, showError after a failed load.
     */
    interface OnDialogListener {
        fun onRewarded()
        fun showError()
    }
}
