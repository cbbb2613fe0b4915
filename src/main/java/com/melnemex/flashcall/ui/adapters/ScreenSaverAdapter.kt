/*
 * Shows a fixed list of screen savers using ScreenSaverHolder for every position, and every
 * position reports the ITEM type. Each bind stores the ScreenSaver object itself in the row's tag
 * and attaches one shared listener. On a click, the listener reads the tag back and passes that
 * object to the callback.
 */
package com.melnemex.flashcall.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.ui.holder.ScreenSaverHolder
import com.melnemex.flashcall.ui.interfaces.OnScreenSaverItemClick

class ScreenSaverAdapter(
    private val onScreenSaverItemClick: OnScreenSaverItemClick,
    private val screenSavers: List<ScreenSaver>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One listener instance serves all rows, and it tells them apart only by the tag written
     * during bind.
     */
    private val mInternalListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val screenSaver = v.tag as ScreenSaver
            onScreenSaverItemClick.onScreenSaverItemClick(screenSaver)
        }
    }

    companion object {
        private const val ITEM = 0
        private const val AD = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ScreenSaverHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_screen_saver, parent, false)
        )
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {

        val holder = baseHolder as ScreenSaverHolder
        val screenSaver = screenSavers[position]
        holder.bind(screenSaver)
        // Storing the object rather than the index means a click hands over the item last bound to
        // that row, without another list lookup.
        holder.itemView.tag = screenSaver
        holder.itemView.setOnClickListener(mInternalListener)
    }

    override fun getItemCount(): Int = screenSavers.size

    override fun getItemViewType(position: Int): Int = ITEM
}
