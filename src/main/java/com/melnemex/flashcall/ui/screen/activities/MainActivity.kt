/*
 * Hosts the app's four-tab main screen, showing one fragment per tab in the container and setting
 * the title to match. Dependencies are injected first. onCreate then may open the premium screen,
 * starts the service through Utils, restores the saved tab, builds the tabs, schedules the alarm
 * and shows the selected tab's fragment. The state shared across these steps is currentTab. Tab
 * selection writes it, updateUI maps it to a tag in currentFrag, and replaceFragment reuses a
 * fragment found under that tag or creates one. Back press opens an exit dialog, and closing the
 * exit interstitial ends in CloseAppActivity.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.applovin.sdk.AppLovinSdk
import com.google.android.material.tabs.TabLayout
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.notification.AlarmHelper
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.interfaces.OnExitDialogListener
import com.melnemex.flashcall.ui.screen.dialogs.ExitAppDialog
import com.melnemex.flashcall.ui.screen.dialogs.RateAppDialog
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment
import com.melnemex.flashcall.ui.screen.fragments.MainSettingsFragment
import com.melnemex.flashcall.ui.screen.fragments.SavedScreenSaverFragment
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Utils
import kotlinx.android.synthetic.main.activity_main.*
import javax.inject.Inject

/**
 * onAdClosed is the AdMobHelper.AdCallback hook; onBackPressed passes this activity itself as that
 * callback to initInterAds.
 */
class MainActivity : ParentActivity(), OnExitDialogListener, AdMobHelper.AdCallback {

    companion object {
        val TAG: String = MainActivity::class.java.simpleName

        /**
         * These four tags serve as FragmentManager tags, back-stack names and the keys that
         * replaceFragment switches on for both the fragment and the title.
         */
        const val FRAG_CALL_THEME = "call_theme"
        const val FRAG_SCREEN_SAVER = "screen_saver"
        const val FRAG_SAVED_SCREEN_SAVER = "saved_screen_saver"
        const val FRAG_MAIN_SETTINGS = "main_settings"

        /**
         * Bundle key that onSaveInstanceState writes currentTab under and onCreate reads it back
         * from.
         */
        const val EXTRA_CURRENT = "current"
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var repository: Repository

    /**
     * Position of the selected tab, expected in 0..3; updateUI does nothing for any other value.
     */
    private var currentTab: Int = 0
    /**
     * onBackPressed loads an interstitial into this helper and onExitClick shows it, so the load
     * has always been started by the time the exit dialog is answered.
     */
    private var adHelper: AdMobHelper = AdMobHelper(false)
    /**
     * Tag of the fragment last shown; onActivityResult forwards results only to the fragment under
     * this tag.
     */
    private var currentFrag = FRAG_CALL_THEME

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppLovinSdk.initializeSdk(this)
        // The premium screen is opened on top, but setup of this screen still continues below it.
        if(repository.isNeedUpdateSubscribe()){
            startActivity(PremiumActivity.makeIntent(this, true))
        }

        Utils.startService(this, repository)

        // Restores the tab only on recreation; a fresh start keeps 0.
        savedInstanceState?.let {
            currentTab = it.getInt(EXTRA_CURRENT, 0)
        }
        initUI()
        launchAlarm()
        // The first added tab is already selected, so selecting tab 0 here is a reselect and the
        // updateUI call below shows its fragment. For tabs 1..3, onTabSelected calls updateUI, and
        // the call below runs it a second time.
        tabs.getTabAt(currentTab)?.select()
        updateUI()
    }

    private fun initUI() {
        // Four tabs whose positions 0..3 match the branches in updateUI. They must exist before
        // updateTab, whose getTabAt(position)!! throws on a missing tab.
        for(i in 0..3){
            tabs.addTab(tabs.newTab())
        }
        // The no-ads icon opens the premium screen with false, unlike the true passed from
        // onCreate.
        ivNoAd.setOnClickListener {
            startActivity(
                PremiumActivity.makeIntent(
                    this,
                    false
                )
            )
        }
        updateTab(layoutInflater, 0, R.drawable.ic_phone)
        updateTab(layoutInflater, 1, R.drawable.ic_wallpaper)
        updateTab(layoutInflater, 2, R.drawable.ic_gallery)
        updateTab(layoutInflater, 3, R.drawable.ic_settings)

        // Only selection changes the screen; reselecting the current tab does not reload its
        // fragment.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTab = tab.position
                updateUI()
            }
        })
    }

    /**
     * Maps the tab position to a tag and shows it, for example position 2 gives
     * FRAG_SAVED_SCREEN_SAVER and the gallery title.
     */
    private fun updateUI(){
        when(currentTab){
            0 -> {
                currentFrag = FRAG_CALL_THEME
                replaceFragment()
            }
            1 -> {
                currentFrag = FRAG_SCREEN_SAVER
                replaceFragment()
            }
            2 ->{
                currentFrag = FRAG_SAVED_SCREEN_SAVER
                replaceFragment()
            }
            3 ->{
                currentFrag = FRAG_MAIN_SETTINGS
                replaceFragment()
            }
        }
    }

    /**
     * Runs on every onCreate, including recreation after rotation.
     */
    private fun launchAlarm(){
        AlarmHelper.launchRepeatingElapsedNotification(applicationContext)
        AlarmHelper.enableBootReceiver(applicationContext)
    }

    override fun onResume() {
        // Set before super.onResume because ParentActivity.onResume reads isPremium to decide
        // whether to open ReopenAppActivity.
        isPremium = repository.isPremium()
        super.onResume()
        showRateDialog()
        // The icon is only ever hidden here and never shown again by this activity.
        if(repository.isPremium()) ivNoAd.visibility = View.GONE
    }

    /**
     * Shows the interstitial loaded in onBackPressed. Closing it lands in onAdClosed, which opens
     * CloseAppActivity and finishes. Premium users load none and go to onAdClosed at once.
     */
    override fun onExitClick() {
        if (repository.isPremium()) onAdClosed() else adHelper.showLoadedInterAd()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        startActivity(Intent(this, CloseAppActivity::class.java))
        finish()
    }

    private fun showRateDialog(){
        // Shows only when the launch count is exactly 1; writing 2 before showing keeps later
        // resumes from showing it again.
        if(repository.amountLaunch == 1) {
            repository.amountLaunch = 2
            RateAppDialog().show(supportFragmentManager, RateAppDialog.TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment under currentFrag gets the result; fragments of other tabs do not.
        supportFragmentManager.findFragmentByTag(currentFrag)?.onActivityResult(requestCode, resultCode, data)
    }

    private fun updateTab(inflater: LayoutInflater, position: Int, iconRes: Int) {
        // The tab must already have been added by initUI, or the !! throws.
        val tab = tabs.getTabAt(position)!!
        tab.customView = inflater.inflate(R.layout.item_custom_tab, null, false)
        tab.icon = ContextCompat.getDrawable(this, iconRes)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_CURRENT, currentTab)
    }

    /**
     * Back never leaves directly; every press shows the exit dialog, and non-premium users also
     * start loading an interstitial from the three ad unit strings.
     */
    override fun onBackPressed() {
        if(!repository.isPremium())adHelper.initInterAds(
            this,
            this,
            R.string.ad_inter_close_app,
            R.string.ad_inter_close_app2,
            R.string.ad_inter_close_app3)
        ExitAppDialog().show(supportFragmentManager, ExitAppDialog.TAG)
    }

    private fun replaceFragment() {
        // A fragment still held by the manager, for example in the back stack, is found by its tag
        // and reused instead of recreated.
        var fragment = supportFragmentManager.findFragmentByTag(currentFrag)
        if (fragment == null) {
            Log.d(TAG,"$currentFrag not found, creating a new one.")
            fragment = when(currentFrag){
                FRAG_CALL_THEME -> CallThemeFragment()
                FRAG_SCREEN_SAVER -> ScreenSaverFragment()
                FRAG_SAVED_SCREEN_SAVER -> SavedScreenSaverFragment()
                FRAG_MAIN_SETTINGS -> MainSettingsFragment()
                else -> CallThemeFragment()
            }
        }

        val title = when(currentFrag){
            FRAG_CALL_THEME -> getString(R.string.general_call_screen)
            FRAG_SCREEN_SAVER -> getString(R.string.general_wallpapers)
            FRAG_SAVED_SCREEN_SAVER -> getString(R.string.general_gallery)
            FRAG_MAIN_SETTINGS -> getString(R.string.general_settings)
            else -> getString(R.string.general_call_screen)
        }

        tTitle.text = title

        // Every switch adds a back-stack entry named by the tag; onBackPressed does not call
        // super, so the back key never pops these entries.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, currentFrag)
            .addToBackStack(currentFrag)
            .commit()
    }

}
