/*
 * Lists user contacts with a check box each and flips a contact's isCheck flag when its box is
 * tapped. onBindViewHolder stores the row position in the box tag and attaches one shared
 * listener. The listener finds the contact by that position, toggles the flag on the list entry
 * itself and then calls the callback without arguments.
 */
package com.melnemex.flashcall.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.UserContact
import com.melnemex.flashcall.ui.holder.UserContactHolder
import com.melnemex.flashcall.ui.interfaces.OnUserContactItemClick

class UserContactAdapter(
    private val userContactList: ArrayList<UserContact>,
    onUserContactItemClick: OnUserContactItemClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The check box tag holds the position of the contact in the list
    private val internalListener: View.OnClickListener = View.OnClickListener {view ->
        val position: Int = view.tag as Int
        val userContact:UserContact = userContactList[position]
        // The flag is changed on the list entry, so a later rebind of this row shows the new
        // state. The adapter itself does not notify any change here.
        userContact.isCheck = !userContact.isCheck
        onUserContactItemClick.onUserContactItemChange()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_contact, parent, false)
        return UserContactHolder(v)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val userContactHolder: UserContactHolder = baseHolder as UserContactHolder
        val userContact: UserContact = userContactList[position]
        userContactHolder.bind(userContact)
        userContactHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cCheck).tag = position
        userContactHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cCheck).setOnClickListener(internalListener)
    }

    override fun getItemCount(): Int = userContactList.size
}
