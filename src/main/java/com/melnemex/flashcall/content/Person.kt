/*
 * Serializable person with a display name and a drawable resource, defaulting to Jackson.
 */
package com.melnemex.flashcall.content

import com.melnemex.flashcall.R
import java.io.Serializable

class Person : Serializable {

    var fullName: String = "Jackson"
    var photoRes: Int = R.drawable.jackson
}
