/*
 * Helper functions for the app: building a storage path from a screen saver's URL, opening the
 * app's store page, starting NLService when allowed, reading contacts and their photos, checking
 * permissions and notification-listener access, and reading the screen height. The functions share
 * no state and can be called in any order. Both contact readers query the ContactsContract
 * provider through the ContentResolver and close their cursors and photo streams in finally
 * blocks, so a failed decode does not leave them open.
 */
package com.melnemex.flashcall.utils

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.content.UserContact
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.services.NLService

import java.io.InputStream

object Utils {

    /**
     * Takes the URL's text after its last "/" as the suffix. For a URL of "a/b/pic.jpg" the result
     * is "/screenSaver/" + screenSaver.toString() + ".id_pic.jpg". With no "/", lastIndexOf gives
     * -1, so the whole URL is used.
     */
    fun getFileName(screenSaver: ScreenSaver): String {
        return "/screenSaver/" + screenSaver.toString() + ".id_" + screenSaver.url.substring(
            screenSaver.url.lastIndexOf("/") + 1,
            screenSaver.url.length
        )
    }


    /**
     * Tries the market: scheme first and falls back to the https store page only when no app
     * handles it. A failure to open the fallback is not caught.
     */
    fun rate(context: Context) {
        val uri: Uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )
        }
    }

    /**
     * Starts the service only when NLService.canStartService approves it; otherwise it does
     * nothing.
     */
    fun startService(context: Context, repository: Repository) {
        if (NLService.canStartService(context, repository)) {
            context.startService(Intent(context, NLService::class.java))
        }

    }

    /**
     * Resolves a phone number to a contact through PhoneLookup. The number is URI-encoded so
     * characters such as '+' or '#' stay inside the path segment. When nothing matches, the
     * returned contact carries only the number.
     */
    fun getContactDisplayNameByNumber(number: String, context: Context): UserContact {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number)
        )
        val contact = UserContact(
            number = number
        )
        var name = "?"

        val contactLookup = context.contentResolver.query(
            uri, arrayOf(
                ContactsContract.Data._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            ), null, null, null
        )
        var inputStream: InputStream? = null
        try {
            // Only the first matching row is used, even if several contacts share the number.
            if (contactLookup != null && contactLookup.count > 0) {
                contactLookup.moveToNext()
                name =
                    contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                contact.fullName = name
                // This id is what the photo lookup below appends to Contacts.CONTENT_URI.
                contact.id =
                    contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data._ID))
                if (!TextUtils.isEmpty(contact.id)) {

                    inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.contentResolver,
                        ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            contact.id.toLong()
                        )
                    )
                    // The photo stream is null when the contact has no photo, and then bitmap
                    // stays unset.
                    if (inputStream != null) {
                        contact.bitmap = BitmapFactory.decodeStream(inputStream)
                    }
                }
            }
        } finally {
            contactLookup?.close()
            inputStream?.close()
        }


        return contact
    }


    /**
     * Returns every contact sorted by display name, decoding each contact's photo as it goes. This
     * is one provider query per photo, so the time grows with the number of contacts.
     */
    fun getAllContacts(context: Context): List<UserContact> {
        val list = arrayListOf<UserContact>()
        val cur = context.contentResolver
            .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME)

        try {
            cur?.let {
                while (it.moveToNext()) {
                    val fullName =
                        cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            ?: ""
                    val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))

                    var inputStream: InputStream? = null
                    var bitmap: Bitmap? = null

                    try {
                        // Guards against an empty or null id before toLong, so such rows get no
                        // photo lookup.
                        if (!TextUtils.isEmpty(id)) {


                            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                                context.contentResolver,
                                ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    id.toLong()
                                )
                            )
                            if (inputStream != null) {
                                bitmap = BitmapFactory.decodeStream(inputStream)
                            }
                        }
                    } finally {
                        // Each contact's stream is closed before moving on, so at most one is open
                        // at a time.
                        inputStream?.close()
                    }



                    list.add(
                        UserContact(
                            id = id,
                            fullName = fullName,
                            bitmap = bitmap
                        )
                    )
                }
            }
        } finally {
            cur?.close()
        }

        return list
    }

    /**
     * True only when all three permissions are granted.
     */
    fun checkPermission(context: Context): Boolean {
        return hasPermission(
            context,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /**
     * Passes only when every listed permission is granted. With no permissions passed, all()
     * returns true.
     */
    fun hasPermission(context: Context, vararg permissions: String) = permissions.all {
        ContextCompat.checkSelfPermission(
            context,
            it
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isHasAccessToNotification(context: Context): Boolean {
        val flat = Settings.Secure.getString(
            context.contentResolver,
            "enabled_notification_listeners"
        )
        // The setting is null when no listener is enabled. Otherwise the app counts as enabled
        // when its package name appears anywhere in the stored string.
        return flat != null && flat.contains(context.applicationContext.packageName)
    }

    fun getScreenHeight(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val display =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display.getMetrics(displayMetrics)
        // Height in pixels, taken from the default display's metrics.
        return displayMetrics.heightPixels
    }


}
