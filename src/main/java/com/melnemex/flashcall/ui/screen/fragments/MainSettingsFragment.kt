/*
 * Shows the settings screen. Injection in onCreate supplies the repository. After the view exists,
 * one shared click listener goes on the premium, rate and privacy rows and on the switch, and the
 * switch is preset from the repository's caller flag. Clicks are routed by view id: they open the
 * premium or privacy activity, start rating, or write the switch state back to the repository. On
 * each resume the screen is reported and the premium row is hidden if the repository reports
 * premium.
 */
package com.melnemex.flashcall.ui.screen.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch

import androidx.fragment.app.Fragment

import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity
import com.melnemex.flashcall.ui.screen.activities.PrivacyActivity
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex

import javax.inject.Inject

class MainSettingsFragment : Fragment() {

    @Inject
    lateinit var repository: Repository

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI relies on requireView, so it can only run here, after onCreateView has returned
        // the inflated layout.
        initUI()
    }

    private fun initUI() {
        requireView().findViewById<LinearLayout>(R.id.llPremium).setOnClickListener(onClickListener)
        requireView().findViewById<LinearLayout>(R.id.llRate).setOnClickListener(onClickListener)
        requireView().findViewById<LinearLayout>(R.id.llPrivacy).setOnClickListener(onClickListener)
        // A click listener rather than a checked-change listener means only user taps write to the
        // repository, so presetting isChecked on the next line triggers no write.
        requireView().findViewById<Switch>(R.id.sw).setOnClickListener(onClickListener);
        requireView().findViewById<Switch>(R.id.sw).isChecked = repository.isCallerEnabled
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("Settings Screen")

        // This is checked on every resume, so returning from the premium screen with premium now
        // set hides the row, and nothing in this class makes it visible again.
        if (repository.isPremium) {
            requireView().findViewById<LinearLayout>(R.id.llPremium).visibility = View.GONE
        }

    }

    /**
     * This property initializer runs when the fragment is constructed, so the listener already
     * exists when initUI attaches it.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.llPremium -> {
                startActivity(PremiumActivity.makeIntent(requireActivity(), false))
            }
            R.id.llRate -> Utils.rate(requireContext())
            R.id.llPrivacy -> startActivity(Intent(requireContext(), PrivacyActivity::class.java))
            R.id.sw -> {
                // The switch has already toggled when the click fires, so isChecked holds the new
                // value that gets stored.
                repository.isCallerEnabled =
                    requireView().findViewById<Switch>(R.id.sw).isChecked
            }
        }
    }
}
