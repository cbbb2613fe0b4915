/*
 * Shows a mixed list in which UnifiedNativeAd entries render through AdHolder and every other
 * entry is cast to CallScreenTheme and rendered through CallScreenThemeHolder. Each bind writes
 * the adapter position into the tags of the row, its download image and its checkbox, and one
 * shared listener reads that tag back to find the theme and routes the click by view kind. The
 * default theme value comes from the repository at construction and again in updateDefaultScreen,
 * and is pushed into holders with the permission flag on every bind. changeDataSet makes each
 * theme's position equal its list index, which changeLiveScreen and updateItem use to refresh a
 * single row.
 */
package com.melnemex.flashcall.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.holder.AdHolder
import com.melnemex.flashcall.ui.holder.CallScreenThemeHolder
import com.melnemex.flashcall.ui.interfaces.OnCallScreenThemeItemClick

class CallScreenThemeAdapter(
    private val onCallScreenThemeItemClick: OnCallScreenThemeItemClick,
    private val itemList: List<Any>,
    private val repository: Repository,
    private var isPermissionInstall: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only stores the flag and does not notify, so visible rows pick it up on their next bind.
     */
    fun setPermissionInstall(value: Boolean) { isPermissionInstall = value }

    /**
     * Holders get this value at every bind.
     */
    private var callerDefaultScreen = 0

    init {
        // Holders created before any updateDefaultScreen call receive this repository value.
        callerDefaultScreen = repository.callerDefaultTheme
    }

    /**
     * The type checks run in order, so an image view is treated as a download click and a checkbox
     * as a checkbox click. Any other view, such as the row itself, counts as a plain item click.
     */
    private val internalListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // The tag is the position from the row's last bind, so it names the right entry only
            // while the list has not shifted since then.
            val callScreenTheme = itemList[v.tag as Int] as CallScreenTheme
            if (v is ImageView)
                onCallScreenThemeItemClick.onDownloadCallScreenThemeClick(callScreenTheme = callScreenTheme)
            else if (v is CheckBox)
                onCallScreenThemeItemClick.onCheckBoxClick(callScreenTheme = callScreenTheme)
            else
                onCallScreenThemeItemClick.onCallScreenThemeItemClick(callScreenTheme = callScreenTheme)
        }
    }

    /**
     * The counter advances for ads too, so a theme's position is its index in the whole list. For
     * example, [theme, ad, theme] gives positions 0 and 2.
     */
    fun changeDataSet() {
        var i = 0
        for (item in itemList) {
            if (item is CallScreenTheme)
                item.position = i
            i++
        }
        notifyDataSetChanged()
    }

    fun changeLiveScreen(callScreenTheme: CallScreenTheme) {
        // This is the fast path: the stored position must be in range and must hold a theme with
        // the same id before only that row is patched.
        if(itemList.size >callScreenTheme.position && itemList[callScreenTheme.position] is CallScreenTheme && callScreenTheme.id == (itemList[callScreenTheme.position] as CallScreenTheme).id)
        {
            (itemList[callScreenTheme.position] as CallScreenTheme).fileName = callScreenTheme.fileName
            notifyItemChanged(callScreenTheme.position)
        }
        else
        {
            // The fallback scans for the first theme with a matching id and stops there. If no id
            // matches, nothing is changed or redrawn.
            for (i in 0 until itemList.size)
            {
                if(itemList[i] is CallScreenTheme) {
                    if ((itemList[i] as CallScreenTheme).id == callScreenTheme.id) {
                        (itemList[i] as CallScreenTheme).fileName = callScreenTheme.fileName
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    companion object {
        private const val ITEM = 0
        private const val AD = 1
    }

    /**
     * Default and permission values passed here are overwritten by onBindViewHolder on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD)
            AdHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_ad5, parent, false))
        else
            CallScreenThemeHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_call_theme, parent, false)
                , callerDefaultScreen,
                isPermissionInstall
            )
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == AD) {
            val holder = baseHolder as AdHolder
            val unifiedNativeAd = itemList[position] as UnifiedNativeAd
            holder.bind(unifiedNativeAd)
        } else {
            val holder = baseHolder as CallScreenThemeHolder
            val callScreenTheme = itemList[position] as CallScreenTheme
            holder.defaultScreen = callerDefaultScreen
            holder.isPermissionSet = isPermissionInstall
            holder.bind(callScreenTheme)
            with(holder.itemView) {
                // Tags and the shared listener are set again on every bind, because a recycled row
                // may have last shown a different position.
                findViewById<AppCompatImageView>(R.id.ivDownload).tag = position
                findViewById<AppCompatImageView>(R.id.ivDownload)
                    .setOnClickListener(internalListener)
                tag = position
                setOnClickListener(internalListener)
                findViewById<AppCompatCheckBox>(R.id.checkBox).tag = position
                findViewById<AppCompatCheckBox>(R.id.checkBox).setOnClickListener(internalListener)
            }
        }
    }

    /**
     * The range is inclusive at both ends, so begin 2 and end 5 refresh four rows (2 to 5), which
     * are rebound with the re-read default.
     */
    fun updateDefaultScreen(begin: Int, end: Int) {
        callerDefaultScreen = repository.callerDefaultTheme
        notifyItemRangeChanged(begin, end - begin + 1)
    }

    override fun getItemCount(): Int = itemList.size
    fun updateItem(callScreenTheme: CallScreenTheme) {
        // This relies on the position kept by changeDataSet or on the caller's own value.
        notifyItemChanged(callScreenTheme.position)
    }

    override fun getItemViewType(position: Int): Int {
        // Only UnifiedNativeAd entries get the ad type, and everything else is later cast to
        // CallScreenTheme.
        return if (itemList[position] is UnifiedNativeAd) {
            AD
        } else {
            ITEM
        }
    }
}
