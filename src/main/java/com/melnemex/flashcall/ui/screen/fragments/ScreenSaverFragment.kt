/*
 * Shows screen savers for a chosen category in a three-column grid, with a horizontal category
 * strip above it, and opens ScreenSaverInstallActivity for the item the user taps. onCreate
 * injects dependencies, gets the view model and builds both adapters, and onViewCreated then wires
 * the views and subscribes the observers that turn view model state into UI. Tapping a category
 * asks the view model to load that category, and the list observer refills the screenSavers list
 * that the grid adapter reads. A live item without a usable local file is downloaded first: its
 * progress drives a blocking overlay, and a finished download opens the installer, guarded by
 * isScreenSaverLaunched.
 */
package com.melnemex.flashcall.ui.screen.fragments

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.content.ScreenSaverCategory
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.adapters.ScreenSaverAdapter
import com.melnemex.flashcall.ui.adapters.ScreenSaverCategoryAdapter
import com.melnemex.flashcall.ui.interfaces.OnScreenSaverCategoryItemClick
import com.melnemex.flashcall.ui.interfaces.OnScreenSaverItemClick
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity
import com.melnemex.flashcall.ui.view_model.ScreenSaverViewModel
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex

import java.io.File

import javax.inject.Inject

class ScreenSaverFragment : Fragment(), AdMobHelper.AdCallback {

    companion object {
        val TAG = ScreenSaverFragment::class.java.simpleName
        const val RC_SCREEN_SAVER = 2
    }

    /**
     * Filled by the component in onCreate, which must run before viewModelFactory or repository is
     * read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: ScreenSaverViewModel
    @Inject
    lateinit var repository: Repository

    private lateinit var screenSaverAdapter: ScreenSaverAdapter
    private lateinit var screenSaverCategoryAdapter: ScreenSaverCategoryAdapter
    /**
     * Reset to false on every item click and set to true when the download observer opens the
     * installer. While it is true, the download observer ignores every emission, so a finished
     * download value delivered again does not reopen the installer.
     */
    private var isScreenSaverLaunched = false

    /**
     * Given to screenSaverAdapter in onCreate. The list observer clears and refills this same
     * instance and then calls notifyDataSetChanged, rather than building a new list.
     */
    private val screenSavers: ArrayList<ScreenSaver> = ArrayList()
    private val onScreenSaverItemClick = object: OnScreenSaverItemClick {
        override fun onScreenSaverItemClick(screenSaver: ScreenSaver) {
            isScreenSaverLaunched = false
            // A live item needs a readable file in the app's filesDir under the name from
            // Utils.getFileName. If the name is empty or the file is missing or unreadable, the
            // item goes to download and its result arrives through downloadWallpaperLiveData.
            // Otherwise, and for every non-live item, the installer opens at once.
            if (screenSaver.isLive) {
                val fileName = Utils.getFileName(screenSaver)
                val file = File(context!!.filesDir.absolutePath, fileName)
                if (TextUtils.isEmpty(fileName) || !file.exists() || !file.canRead()) {
                    // Cleared before downloading so the item does not carry the name of a file
                    // that cannot be used.
                    screenSaver.fileName = ""
                    viewModel.setDownload(screenSaver)
                } else {
                    screenSaver.fileName = fileName
                    startActivityForResult(ScreenSaverInstallActivity.makeIntent(activity!!, screenSaver), RC_SCREEN_SAVER)
                }
            } else {
                startActivityForResult(ScreenSaverInstallActivity.makeIntent(activity!!, screenSaver), RC_SCREEN_SAVER)
            }
        }
    }

    private val onScreenSaverCategoryItemClick = object: OnScreenSaverCategoryItemClick {
        override fun onScreenSaverCategoryItemClick(screenSaverCategory: ScreenSaverCategory) {
            // Loads by numberCategory. The results arrive through the LiveData that initObservers
            // subscribed to.
            viewModel.load(screenSaverCategory.numberCategory)
        }
    }


    /**
     * Injection happens before super.onCreate so the injected fields are ready when the lines
     * below read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (context!!.applicationContext as App)
            .component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ScreenSaverViewModel::class.java)
        // The adapters are fields built once per fragment instance, so when the view is recreated,
        // initUI attaches the same adapters and their data again.
        screenSaverAdapter = ScreenSaverAdapter(onScreenSaverItemClick, screenSavers)
        val screenSaverCategories = repository.getScreenSaverCategories()
        screenSaverCategoryAdapter = ScreenSaverCategoryAdapter(onScreenSaverCategoryItemClick, screenSaverCategories)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_screen_saver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initObservers()
    }


    private fun initUI() {
        // The empty listener makes the loading overlay consume touches, so the grid underneath
        // cannot be tapped while a download is shown.
        requireView().findViewById<FrameLayout>(R.id.flLoading).setOnClickListener{}
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener{
            viewModel.closeDownload()
        }
        requireView().findViewById<RecyclerView>(R.id.rvCategoryScreenSaver).adapter = screenSaverCategoryAdapter
        requireView().findViewById<RecyclerView>(R.id.rvCategoryScreenSaver).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Three columns per row in the screen saver grid.
        val layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).adapter = screenSaverAdapter

        requireView().findViewById<AppCompatButton>(R.id.bRetry).setOnClickListener {
            // Retries whichever category the category adapter reports as current.
            viewModel.load(screenSaverCategoryAdapter.getScreenSaverCategoryId())
        }
    }

    private fun initObservers() {
        val screenSaversLiveData =
            viewModel.getScreenSaversLiveData(screenSaverCategoryAdapter.getScreenSaverCategoryId())
        screenSaversLiveData.observe(viewLifecycleOwner, Observer {
            // Scrolls to the top before swapping the contents, so a newly loaded category starts
            // at its first item.
            requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).scrollToPosition(0)
            screenSavers.clear()
            screenSavers.addAll(it)
            screenSaverAdapter.notifyDataSetChanged()
        })

        // Status codes: 1000 loading, 1001 error, 1002 loaded
        viewModel.statusLoadingLiveData.observe(viewLifecycleOwner, Observer {
            Log.d(TAG, it.toString())
            // Exactly one of the progress bar, the retry layout or the pair of lists is visible.
            // LOADING shows only the spinner, ERROR shows only retry, and LOADED shows both lists.
            // Any other value leaves visibility as it was.
            when {
                it == ScreenSaverViewModel.LOADING -> {
                    requireView().findViewById<RecyclerView>(R.id.rvCategoryScreenSaver).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).visibility =
                        View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.GONE
                }
                it == ScreenSaverViewModel.ERROR -> {
                    requireView().findViewById<RecyclerView>(R.id.rvCategoryScreenSaver).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).visibility =
                        View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.VISIBLE
                }
                it == ScreenSaverViewModel.LOADED -> {
                    requireView().findViewById<RecyclerView>(R.id.rvCategoryScreenSaver).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rvScreenSaver).visibility =
                        View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lRetry).visibility =
                        View.GONE
                }
            }
        })

        viewModel.downloadWallpaperLiveData.observe(viewLifecycleOwner, Observer {
            // A null value is what the block below posts to clear a finished download.
            if (it == null || isScreenSaverLaunched)
                return@Observer

            // A non-empty fileName means the download is complete, and -1 means it failed. Either
            // way the overlay is hidden and null is posted, so the final value is not acted on
            // again later.
            if (!TextUtils.isEmpty(it.fileName) || it.progress == -1) {
                requireView().findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
                viewModel.downloadWallpaperLiveData.postValue(null)
            }
            // Progress 0 hides the overlay but does not clear the stored value.
            if (it.progress == 0) {
                requireView().findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
            }
            // Example: progress -1 with an empty fileName hides the overlay, posts null and shows
            // the error toast, and no activity is started.
            if (it.progress == -1) {
                showError()
            }
            if (!TextUtils.isEmpty(it.fileName)) {
                // Set before the activity starts, so every later emission is skipped until the
                // next item click resets the flag.
                isScreenSaverLaunched = true
                startActivityForResult(ScreenSaverInstallActivity.makeIntent(activity!!, it), RC_SCREEN_SAVER)
            }
            // Example: progress 40 with an empty fileName shows the overlay, sets the text to
            // "40%" and moves the bar to 40.
            if (it.progress > 0) {
                requireView().findViewById<FrameLayout>(R.id.flLoading).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvProgress).text = "${it.progress}%"
                requireView().findViewById<ProgressBar>(R.id.progress).progress = it.progress
            }
        })
    }


    /**
     * A long toast with the shared call_preview_error string; it is used only for failed
     * downloads.
     */
    private fun showError() {
        Toast.makeText(context, R.string.call_preview_error, Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen to Yandex analytics on every resume, including returns from the
        // install activity.
        Yandex.reportScreen("ScreenSaver Screen")
    }
}
