/*
 * Shows saved screensavers in a three-column grid and supports deleting them. onCreate injects the
 * factory and builds the view model and adapter. onViewCreated wires the grid and observes the
 * view model's list, switching between the grid and the empty text. The adapter calls back through
 * onSavedScreenItemClick. One call turns on edit mode, and selecting an item shows the edit bar,
 * whose cancel and delete buttons act on the adapter and then hide the bar. Tapping an item opens
 * the install screen, but if the item's file is missing, the entry is removed instead.
 */
package com.melnemex.flashcall.ui.screen.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.ui.adapters.SavedScreenSaverAdapter
import com.melnemex.flashcall.ui.interfaces.OnSavedScreenItemClick
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity
import com.melnemex.flashcall.ui.view_model.SavedScreenSaverViewModel
import com.melnemex.flashcall.utils.Yandex

import java.io.File

import javax.inject.Inject

class SavedScreenSaverFragment : Fragment() {

    companion object {
        private const val EXTRA_CATEGORY_ID = "category_id"
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Obtained through ViewModelProviders with the injected factory, so the same instance is
     * returned across configuration changes of this fragment.
     */
    private lateinit var viewModel: SavedScreenSaverViewModel

    private lateinit var adapter: SavedScreenSaverAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SavedScreenSaverViewModel::class.java)
        // Created once per fragment rather than per view, so it outlives view recreation and is
        // reused by each new RecyclerView.
        adapter = SavedScreenSaverAdapter(onSavedScreenItemClick)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved_screen_saver, container, false)
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("Gallery Screen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // A null list is ignored. An empty list hides the grid without updating the adapter, which
        // keeps its previous items while hidden.
        viewModel.wallpaperListLiveData.observe(this, Observer {
            it?.let {
                if (it.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tEmpty).visibility =
                        View.GONE
                    adapter.changeDataSet(it)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tEmpty).visibility =
                        View.VISIBLE
                }
            }

        })
    }

    private fun initUI() {
        // Three columns per row, for example seven items take three rows.
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = adapter
        requireView().findViewById<AppCompatTextView>(R.id.tCancel)
            .setOnClickListener(onItemClick)
        requireView().findViewById<AppCompatTextView>(R.id.tDelete)
            .setOnClickListener(onItemClick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter drops the RecyclerView's hold on an adapter that lives as long as
        // the fragment.
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = null
    }

    private val onItemClick = View.OnClickListener {
        when (it.id) {
            R.id.tCancel -> adapter.setEditMode(false)
            // Removal goes through the view model, and the grid changes only when the observer
            // receives the new list.
            R.id.tDelete -> viewModel.removeScreenSavers(adapter.getScreenSavers())
        }
        // Runs after either button, so cancel and delete both hide the edit bar.
        requireView().findViewById<LinearLayout>(R.id.lEdit).visibility = View.GONE
    }

    private val onSavedScreenItemClick = object :
        OnSavedScreenItemClick {
        override fun onSavedScreenItemSelect() {
            requireView().findViewById<LinearLayout>(R.id.lEdit).visibility = View.VISIBLE
        }

        override fun enableEditModeClick() {
            adapter.setEditMode(true)
        }

        override fun onSavedScreenItemClick(screenSaver: ScreenSaver) {
            // For example, a blank fileName, or a name with no matching file under filesDir, takes
            // the removal branch.
            if (TextUtils.isEmpty(screenSaver.fileName) ||
                !File(requireContext().filesDir.absolutePath, screenSaver.fileName).exists()
            ) {
                // The entry is marked selected and sent as a one-item list down the same removal
                // path the delete button uses.
                viewModel.removeScreenSavers(listOf(screenSaver.apply { isSelected = true }))
                Toast.makeText(
                    requireContext(),
                    R.string.preview_screensaver_error,
                    Toast.LENGTH_LONG
                ).show()
                // Returning here keeps the install screen from opening for a screensaver whose
                // file is absent.
                return
            }
            startActivity(ScreenSaverInstallActivity.makeIntent(requireActivity(), screenSaver))
        }
    }

}
