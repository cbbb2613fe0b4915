/*
 * Shows the downloadable call screen themes in a two-column grid, with native ads mixed in for
 * non-premium users, and handles downloading, previewing and choosing a default theme. onCreate
 * injects dependencies, gets CallThemeViewModel and builds an adapter that shares the rvItems list
 * with this fragment. onViewCreated sets up the grid and the observers. The first theme list fills
 * rvItems and starts three native ad loaders, and the adapter is refreshed once all three have
 * finished. Returning from a preview updates the chosen theme in the adapter and may show an
 * interstitial.
 */
package com.melnemex.flashcall.ui.screen.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.adapters.CallScreenThemeAdapter
import com.melnemex.flashcall.ui.interfaces.OnCallScreenThemeItemClick
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity
import com.melnemex.flashcall.ui.screen.activities.PermissionActivity
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex
import javax.inject.Inject

class CallThemeFragment : Fragment(), AdMobHelper.AdCallback {
    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Set only by the first theme item click, which requests the interstitials once more on top of
     * the request made in onCreate.
     */
    private var isInterstitialInit = false

    private val adHelper = AdMobHelper(false)

    companion object {
        const val AD_DELTA = 3

        val TAG = CallThemeFragment::class.java.simpleName

        const val RC_LIVE_SCREEN_PREVIEW = 1
    }

    private var previewReturnCount: Int = 0

    private lateinit var callThemeViewModel: CallThemeViewModel

    private lateinit var callThemeAdapter: CallScreenThemeAdapter

    private var adRequest: AdRequest? = null

    private var listAdLoader: Array<AdLoader?> = arrayOfNulls(3)
    private val unifiedNatives = ArrayList<UnifiedNativeAd>()

    /**
     * The same list is handed to the adapter, so themes and UnifiedNativeAd objects added here
     * change what the grid shows. Each change is followed by a refresh call.
     */
    private val rvItems = ArrayList<Any>()

    private var spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // In the two-column grid an ad fills a whole row and each theme takes one column.
                return if (rvItems[position] is UnifiedNativeAd)
                    2
                else
                    1
            }
        }

    /**
     * One listener serves both the retry button and the preference text. Retry asks the view model
     * to load the themes again.
     */
    private var onClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.bRetry -> {
                    callThemeViewModel.load()
                }
                R.id.tPreference -> {
                    startActivity(Intent(activity, PermissionActivity::class.java))
                }
            }
        }
    }

    private var onCallScreenThemeItemClick = object : OnCallScreenThemeItemClick {
        override fun onDownloadCallScreenThemeClick(callScreenTheme: CallScreenTheme) {
            callThemeViewModel.download(callScreenTheme)
        }

        override fun onCallScreenThemeItemClick(callScreenTheme: CallScreenTheme) {
            startActivityForResult(
                CallScreenThemePreviewActivity.makeIntent(activity!!, callScreenTheme),
                RC_LIVE_SCREEN_PREVIEW
            )
            if (!isInterstitialInit) {
                initInter()
                isInterstitialInit = true
            }
        }

        // Without the needed access, this clicks the preference text, which opens
        // PermissionActivity. With access, it saves the theme id as the caller default and opens
        // the completion screen. Either way, the visible rows are then refreshed.
        override fun onCheckBoxClick(callScreenTheme: CallScreenTheme) {
            if (!checkPermission()) {
                requireView().findViewById<AppCompatTextView>(R.id.tPreference).callOnClick()
            } else {
                repository.callerDefaultTheme = callScreenTheme.id
                startActivity(CompleteInstallActivity.makeIntent(activity!!, CompleteInstallActivity.CALL, ""))
            }

            val rv = requireView().findViewById<RecyclerView>(R.id.rv)
            val layoutManager = rv.layoutManager as GridLayoutManager
            callThemeAdapter.updateDefaultScreen(
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
            )
        }
    }

    /**
     * Injection runs before super.onCreate so repository and viewModelFactory are set before
     * anything uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        callThemeViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(CallThemeViewModel::class.java)
        callThemeAdapter =
            CallScreenThemeAdapter(onCallScreenThemeItemClick, rvItems, repository)
        initInter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_call_theme, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initObservers()
    }

    private fun initUI() {
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = spanSizeLookup
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = callThemeAdapter

        requireView().findViewById<AppCompatButton>(R.id.bRetry).setOnClickListener(onClickListener)
        requireView().findViewById<AppCompatTextView>(R.id.tPreference)
            .setOnClickListener(onClickListener)
        checkPermission()
    }

    private fun initObservers() {
        // Only the first non-null list is taken, while rvItems is empty. rvItems lives on the
        // fragment, so a recreated view keeps the filled list and ignores later emissions. For
        // premium users the adapter is refreshed here. Otherwise the refresh waits for
        // insertAdsInRvItems after the ad loaders finish.
        callThemeViewModel.getCallScreenThemesLiveData().observe(viewLifecycleOwner, Observer { callScreenThemes ->
            if (callScreenThemes != null && rvItems.isEmpty()) {
                rvItems.clear()
                rvItems.addAll(callScreenThemes)
                unifiedNatives.clear()

                if (!repository.isPremium()) {
                    initNative(R.string.ad_native_list, 0)
                    initNative(R.string.ad_native_list2, 1)
                    initNative(R.string.ad_native_list3, 2)
                } else {
                    callThemeAdapter.notifyDataSetChanged()
                }
            }
        })
        callThemeViewModel.getStatusLoadingLiveData().observe(viewLifecycleOwner, Observer { statusLoading ->
            Log.d(TAG, statusLoading.toString())
            // Each known status shows exactly one of grid, progress bar or retry layout. Any other
            // value leaves the views unchanged.
            when (statusLoading) {
                CallThemeViewModel.LOADING -> {
                    requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.GONE
                }
                CallThemeViewModel.ERROR -> {
                    requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.VISIBLE
                }
                CallThemeViewModel.LOADED -> {
                    requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.GONE
                }
            }
        })

        // A finished download replaces only that theme's item in the adapter.
        callThemeViewModel.downloadCallScreenThemeLiveData.observe(viewLifecycleOwner, Observer { callScreenTheme ->
            if (callScreenTheme != null) {
                callThemeAdapter.updateItem(callScreenTheme)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The native ads collected by the loaders are released together with the fragment.
        unifiedNatives.forEach { it.destroy() }
    }

    override fun onResume() {
        super.onResume()
        // The permission can change while away, for example in PermissionActivity, so the adapter
        // is told the current state on every resume.
        callThemeAdapter.setPermissionInstall(checkPermission())
        Yandex.reportScreen("Call Screen")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_LIVE_SCREEN_PREVIEW -> {
                // The preview result is read only when data was returned. It must carry the chosen
                // theme under EXTRA_LIVE_SCREEN.
                if (data != null && requireView().findViewById<RecyclerView>(R.id.rv) != null) {
                    val chosenTheme =
                        data.getSerializableExtra(CallScreenThemePreviewActivity.EXTRA_LIVE_SCREEN) as CallScreenTheme

                    callThemeAdapter.changeLiveScreen(chosenTheme)

                    val rv = requireView().findViewById<RecyclerView>(R.id.rv)
                    val layoutManager = rv.layoutManager as GridLayoutManager
                    callThemeAdapter.updateDefaultScreen(
                        layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition()
                    )

                    // Runs only after a preview returned data, so a preview closed without a
                    // result never counts toward an ad.
                    showAd()
                }
            }
        }
    }

    private fun initInter() {
        adHelper.initInterAds(
            context!!, this,
            R.string.ad_inter_call_theme,
            R.string.ad_inter_call_theme2,
            R.string.ad_inter_call_theme3
        )
    }

    /**
     * Interstitials appear only for non-premium users, on the 1st, 4th, 7th... return from a
     * preview. Each return adds one to previewReturnCount, and an ad is due when it is 1 or one
     * more than a multiple of AD_DELTA.
     */
    private fun showAd() {
        if (!repository.isPremium()) {
            previewReturnCount++

            if (previewReturnCount == 1 || ((previewReturnCount - 1) % AD_DELTA == 0)) {
                // If no interstitial could be shown and the status is anything other than FAIL,
                // previewReturnCount is stepped back so the next return tries again. Otherwise the
                // interstitials are requested again for a later show.
                if (!adHelper.showLoadedInterAd() && adHelper.getInterStatus() != AdMobHelper.FAIL) {
                    previewReturnCount--
                } else {
                    initInter()
                }
            }
        }
    }

    private fun initNative(resId: Int, position: Int) {
        if (!repository.isPremium()) {
            if (adRequest == null) {
                adRequest = AdMobHelper.makeAdRequest()
            }
            // Each of the three ad unit strings gets its own loader slot, 0 to 2. Every loaded ad,
            // and every failure, checks whether all loaders are done before the ads are placed.
            val builder = AdLoader.Builder(context, getString(resId))
            listAdLoader[position] = builder.forUnifiedNativeAd { unifiedNativeAd ->
                unifiedNatives.add(unifiedNativeAd)
                if (checkCanInsert()) {
                    insertAdsInRvItems()
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    if (checkCanInsert()) {
                        insertAdsInRvItems()
                    }
                }
            }).build()

            // The number of ads asked for grows with the theme count. For example, 30 themes give
            // 30 / 12 = 2 ads per loader, and fewer than 12 themes give 0.
            listAdLoader[position]!!.loadAds(AdRequest.Builder().build(), rvItems.size / 12)
        }
    }

    /**
     * Ready only when all three slots hold a built loader and none is still loading. An empty slot
     * counts as not ready, so one loader finishing early cannot place its ads before the others
     * are built.
     */
    private fun checkCanInsert(): Boolean {
        listAdLoader.forEach {
            if (it != null) {
                if (it.isLoading) {
                    return false
                }
            } else {
                return false
            }
        }
        return true
    }

    private fun insertAdsInRvItems() {
        // With no native ads, the theme list is still shown, so a failed ad load never leaves the
        // progress bar up. Without a view, as after a tab switch, only the items change.
        if (unifiedNatives.size <= 0) {
            callThemeAdapter.changeDataSet()
            view?.findViewById<RecyclerView>(R.id.rv)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.lRetry)?.visibility = View.GONE
            return
        }
        // Native ads go in from position 6, one every seven items
        val offset = 6
        // Worked example with 20 themes and 3 ads: the first goes in at 6 (size becomes 21), the
        // second at 13 (size 22) and the third at 20 (size 23). Six themes lie between any two
        // ads.
        var index = offset
        for (native in unifiedNatives) {
            // An index equal to the size still inserts, as an append. With 6 themes one ad ends up
            // last, and with 5 themes none is placed.
            if (index > rvItems.size) {
                break
            }
            rvItems.add(index, native)
            index += 7
        }
        // The visibility is set here and not only by the LOADED status, since the grid stays
        // hidden until the ads are placed.
        callThemeAdapter.changeDataSet()
        view?.findViewById<RecyclerView>(R.id.rv)?.visibility = View.VISIBLE
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.lRetry)?.visibility = View.GONE

    }

    /**
     * Returns true only when notification access and the app permission are both granted. In that
     * case the preference text is hidden as a side effect, and nothing here shows it again. The
     * call needs an attached view, because requireView throws without one.
     */
    private fun checkPermission(): Boolean {
        if (Utils.isHasAccessToNotification(context!!)) {
            if (Utils.checkPermission(context!!)) {
                requireView().findViewById<AppCompatTextView>(R.id.tPreference).visibility =
                    View.GONE

                return true
            }
        }
        return false
    }
}
