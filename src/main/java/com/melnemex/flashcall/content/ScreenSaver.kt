package com.melnemex.flashcall.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A row of the wallpaper table. previewUrl maps the JSON key preview_url. toString is the id alone,
 * so Utils.getFileName gives one item the same file name whatever its download state.
 */
class ScreenSaver : Serializable {
    var id: Int = 0
    var url: String = ""
    @SerializedName("preview_url")
    var previewUrl: String = ""

    var title: String = ""
    var category: Int = 0
    var isLive: Boolean = false
    var fileName: String = ""
    var timestamp: Long = 0
    var progress: Int = 0
    var isSelected: Boolean = false

    override fun toString(): String = id.toString()
}
