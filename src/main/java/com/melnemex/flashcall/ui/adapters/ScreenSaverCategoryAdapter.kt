/*
 * Shows an array of screen-saver categories in a RecyclerView and remembers the last tapped one.
 * Each bound row carries its category as the view tag. One shared click listener reads that tag,
 * stores the category number and then passes the category to the click callback.
 */
package com.melnemex.flashcall.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaverCategory
import com.melnemex.flashcall.ui.holder.ScreenSaverCategoryHolder
import com.melnemex.flashcall.ui.interfaces.OnScreenSaverCategoryItemClick

class ScreenSaverCategoryAdapter(
    private val onScreenSaverCategoryItemClick: OnScreenSaverCategoryItemClick,
    private val screenSaverCategoryArray: Array<ScreenSaverCategory>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at the first category's number, so an empty array throws at construction. It changes
     * only through row clicks and is read through getScreenSaverCategoryId.
     */
    private var screenSaverCategoryId: Int = screenSaverCategoryArray[0].numberCategory
    fun getScreenSaverCategoryId() = screenSaverCategoryId

    private val internalListener: View.OnClickListener = View.OnClickListener {
        val screenSaverCategory: ScreenSaverCategory = it.tag as ScreenSaverCategory
        // The number is stored before the callback runs, so the callback already sees the new
        // value through getScreenSaverCategoryId.
        this.screenSaverCategoryId = screenSaverCategory.numberCategory
        onScreenSaverCategoryItemClick
            .onScreenSaverCategoryItemClick(screenSaverCategory)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_screen_saver_category, parent, false)
        return ScreenSaverCategoryHolder(v)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        (baseHolder as ScreenSaverCategoryHolder).apply {
            val screenSaverCategory: ScreenSaverCategory = screenSaverCategoryArray[position]
            bind(screenSaverCategory)
            itemView.tag = screenSaverCategory
            itemView.setOnClickListener(internalListener)
        }
    }

    override fun getItemCount(): Int = screenSaverCategoryArray.size
}
