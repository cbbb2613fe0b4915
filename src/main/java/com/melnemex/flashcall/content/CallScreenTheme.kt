/*
 * Serializable theme record read by Gson; only previewUrl has its own JSON key, preview_url, and
 * missing values keep their zero or empty defaults.
 */
package com.melnemex.flashcall.content

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CallScreenTheme : Serializable {
    var downloads: Int = 0
    var id: Int = 0
    var position: Int = 0
    var progress: Int = 0
    var url: String = ""
    @SerializedName("preview_url")
    var previewUrl: String = ""

    var title: String = ""
    var person: Person = Person()
    var fileName: String = ""
}
