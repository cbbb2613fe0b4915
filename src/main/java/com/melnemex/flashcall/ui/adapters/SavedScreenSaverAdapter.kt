/*
 * Shows a mutable list of saved screen savers with a selection mode. Each item keeps its own
 * isSelected flag. A holder toggles that flag on a long press, or on a tap in edit mode, mirrors
 * it in the checkbox and notifies the callback, while a tap outside edit mode opens the item. The
 * adapter owns the list: changeDataSet refills it in place and leaves edit mode, and
 * setEditMode(false) clears every selection. Both redraw all rows, so checkbox visibility follows
 * the mode.
 */
package com.melnemex.flashcall.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.ui.interfaces.OnSavedScreenItemClick
import com.melnemex.flashcall.utils.ImageUtills

class SavedScreenSaverAdapter(
    private val onSavedScreenItemClick: OnSavedScreenItemClick,
    private val screenSavers: MutableList<ScreenSaver> = mutableListOf()
) : RecyclerView.Adapter<SavedScreenSaverAdapter.SavedScreenSaverHolder>() {
    /**
     * Returns the adapter's own list object, so callers can read the selection flags set by the
     * holders.
     */
    fun getScreenSavers() = screenSavers

    /**
     * Leaving edit mode here does not reset the isSelected flags the incoming items already carry.
     */
    fun changeDataSet(items: List<ScreenSaver>) {
        this.screenSavers.clear()
        this.screenSavers.addAll(items)
        isEditMode = false
        notifyDataSetChanged()
    }

    /**
     * Inner holders read this flag both when a row is clicked and when it is bound.
     */
    private var isEditMode: Boolean = false

    fun setEditMode(isEdit: Boolean) {
        isEditMode = isEdit
        // Turning edit mode on keeps existing selections, and only turning it off clears them.
        if (!isEdit) {
            screenSavers.forEach {
                it.isSelected = false
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SavedScreenSaverHolder = SavedScreenSaverHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_screen_saver, parent, false)
    )

    override fun onBindViewHolder(holder: SavedScreenSaverHolder, position: Int) {
        holder.bind(screenSavers[position])
    }

    override fun getItemCount(): Int = screenSavers.size

    /**
     * It is declared inner so the click handler and bind can read the adapter's isEditMode.
     */
    inner class SavedScreenSaverHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val iImage = itemView.findViewById<AppCompatImageView>(R.id.iBgImage)
        val cSelected = itemView.findViewById<AppCompatCheckBox>(R.id.cSelected)
        private val iPlay = itemView.findViewById<AppCompatImageView>(R.id.ivPlay)


        /**
         * This is a placeholder until the first bind. The listeners always act on whichever item
         * bind assigned last.
         */
        var screenSaver: ScreenSaver = ScreenSaver()

        init {
            // A long press toggles selection in any mode, reports the selection change and then
            // asks the callback to enter edit mode. Returning true consumes the press, so the
            // click listener does not also fire.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    screenSaver.isSelected = !screenSaver.isSelected
                    cSelected.isChecked = screenSaver.isSelected
                    onSavedScreenItemClick.onSavedScreenItemSelect()
                    onSavedScreenItemClick.enableEditModeClick()
                    return true
                }

            })
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // In edit mode a tap only toggles selection, and the callback's open action is
                    // never reached.
                    if (isEditMode) {
                        screenSaver.isSelected = !screenSaver.isSelected
                        cSelected.isChecked = screenSaver.isSelected
                        onSavedScreenItemClick.onSavedScreenItemSelect()
                    } else {
                        onSavedScreenItemClick.onSavedScreenItemClick(screenSaver)
                    }
                }
            })
        }

        /**
         * Both visibility branches are set explicitly, because a recycled row may keep the state
         * of the item it showed before.
         */
        fun bind(screenSaver: ScreenSaver) {
            this.screenSaver = screenSaver
            ImageUtills.loadImage(iImage, screenSaver.previewUrl)
            cSelected.isChecked = screenSaver.isSelected
            if (isEditMode)
                cSelected.visibility = View.VISIBLE
            else cSelected.visibility = View.GONE
            if (screenSaver.isLive)
                iPlay.visibility = View.VISIBLE
            else iPlay.visibility = View.GONE
        }
    }
}
