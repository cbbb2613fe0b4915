/*
 * Central data access for the app: it fetches theme and screen-saver catalogs as JSON over Volley,
 * downloads their media files with PRDownloader into app-private storage, keeps themes, contact
 * bindings and saved screen savers in the database behind dataDao, and reads flags from plain and
 * secure SharedPreferences. Network and database reads are wrapped in RxJava Singles or a Flowable
 * that run on the io scheduler and deliver on the main thread, while writes are fire-and-forget
 * background threads with no completion signal. getCallScreenTheme must run before
 * getCurrentCallCallScreenTheme or getCurrentCallUserContact return anything but null. The set of
 * unlocked screen savers is held in memory and written back whole on each change.
 */
package com.melnemex.flashcall.repository

import android.content.Context
import androidx.preference.PreferenceManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.github.rtoshiro.secure.SecureSharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.content.ContactTheme
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.content.ScreenSaverCategory
import com.melnemex.flashcall.content.UserContact
import com.melnemex.flashcall.db.AppDatabase
import com.melnemex.flashcall.ui.interfaces.callbacks.DownloadCallback
import com.melnemex.flashcall.ui.interfaces.callbacks.DownloadScreenSaverCallback
import com.melnemex.flashcall.utils.Utils
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Preference keys; setPremium and isNeedUpdateSubscribe use literal strings equal to the values of
 * KEY_IS_PREMISUM and KEY_LAST_PREMIUM_UPDATE, so those entries live in secureSp rather than sp.
 */
const val KEY_LAST_PREMIUM_UPDATE = "last_premium_update"
const val KEY_TIME_PREMIUM_VIDEO = "time_premium_video"
const val KEY_IS_CALLER_ENABLED = "is_caller_enabled"
const val KEY_AMOUNT_INSTALL = "count_install"
const val KEY_SCREEN_SAVER_UNLOCKED = "wallpaper_unlocked"
const val KEY_DEFAULT_CALLER_THEME = "_default_caller_theme"
const val KEY_IS_PREMISUM = "is_premium"

class Repository(
    private val context: Context,
    internal val requestQueue: RequestQueue,
    internal val appDatabase: AppDatabase
) {
    companion object {
        val TAG: String = Repository::class.java.simpleName
    }

    private val sp = PreferenceManager.getDefaultSharedPreferences(context)
    // Copy: the set returned by SharedPreferences must not be modified in place
    private val screenSaverUnlocked: MutableSet<String> = HashSet(sp.getStringSet(KEY_SCREEN_SAVER_UNLOCKED, HashSet<String>())!!)
    var secureSp = SecureSharedPreferences(context)

    /**
     * The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
     * List<CallScreenTheme> elements instead of generic maps.
     */
    private inline fun <reified T> fromJson(json: String): T = Gson().fromJson(json, object: TypeToken<T>() {}.type)

    /**
     * Fetches the caller theme catalog and marks each theme whose file already exists under
     * filesDir/caller as downloaded by setting fileName.
     */
    fun getLiveScreenThemes(tag: String): Single<List<CallScreenTheme>> {
        val path = context.filesDir.absolutePath + "/caller"
        val dir = File(path)

        return Single.create<List<CallScreenTheme>> { emitter ->
            val request = StringRequest(
                    Request.Method.GET,
                    "http://flashcall.example/categories/caller.json",
                    Response.Listener { response ->
                        try {
                            val list = fromJson<List<CallScreenTheme>>(response)
                            for (theme in list) {
                                try {
                                    // Takes the URL's last path segment, the same derivation
                                    // downloadCallScreenTheme saves under; for example
                                    // ".../themes/fire.mp4" gives "fire.mp4", and a URL with no
                                    // slash yields the whole URL.
                                    val filename = theme.url.substring(theme.url.lastIndexOf("/") + 1, theme.url.length)
                                    if(dir.exists() && File(path, filename).exists()) {
                                        theme.fileName = filename
                                    }
                                } catch (ex: Throwable) { }
                            }
                            emitter.onSuccess(list)
                        } catch (ex: Throwable) {
                            // Parsing and network failures both surface as a bare Throwable; the
                            // original cause is not passed on.
                            emitter.onError(Throwable())
                        }
                    },
                    Response.ErrorListener {
                        emitter.onError(Throwable())
                    })
            // The tag lets cancelServerRequest drop this request if the caller leaves before it
            // answers.
            request.tag = tag
            requestQueue.add(request)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Runs on a new thread and returns at once; callers get no signal when the insert finishes.
     */
    fun changeContactTheme(contactThemeList: List<ContactTheme>) {
        Thread {
            appDatabase.dataDao().insertContactThemeList(contactThemeList)
        }.start()
    }

    /**
     * Set only as a side effect of getCallScreenTheme and kept until the next call.
     */
    private var currentCallCallScreenTheme: CallScreenTheme? = null
    private var currentCallUserContact: UserContact? = null
    fun getCurrentCallCallScreenTheme() = currentCallCallScreenTheme
    fun getCurrentCallUserContact() = currentCallUserContact
    /**
     * Resolves the theme for an incoming number: "-1" gets a placeholder contact and the default
     * theme; otherwise the contact's stored theme id, or callerDefaultTheme when no binding
     * exists. For example, contact id 7 bound to theme 3 yields theme 3. The !! operators make a
     * missing contact or theme fail the Single with an exception.
     */
    fun getCallScreenTheme(number: String): Single<CallScreenTheme> {
        return Single.fromCallable {
            val id = if (number == "-1") {
                currentCallUserContact = UserContact(number = "-1", isSelected = false)
                callerDefaultTheme
            } else {
                currentCallUserContact = Utils.getContactDisplayNameByNumber(number, context)
                val contactTheme = appDatabase.dataDao().getContactTheme(currentCallUserContact!!.id)
                contactTheme?.themeId ?: callerDefaultTheme
            }
            currentCallCallScreenTheme = appDatabase.dataDao().getCallScreenTheme(id)
            currentCallCallScreenTheme!!
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Category 0 loads the live list; any other number loads that category's own JSON.
     */
    fun getScreenSavers(category: Int, tag: String): Single<List<ScreenSaver>> {
        val url = if (category == 0) "http://flashcall.example/categories/live.json" else  "http://flashcall.example/categories/$category.json"
        return Single.create<List<ScreenSaver>> { emitter ->
            val request = StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { response ->
                    try {
                        val jsonStr = response.trim()
                        val list = fromJson<List<ScreenSaver>>(jsonStr)

                        for(i in 0 until list.size) {
                            val screenSaver = list[i]
                            // Ids are unique per category: category * 1000 + position + 1
                            screenSaver.id = category * 1000 + i + 1
                            if(category == 0) {
                                screenSaver.isLive = true
                            }
                            screenSaver.category = category
                        }
                        emitter.onSuccess(list)
                    } catch (ex: Throwable) {
                        emitter.onError(Throwable())
                    }
                },
                Response.ErrorListener {
                    emitter.onError(Throwable())
                })
            request.tag = tag
            requestQueue.add(request)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Joins device contacts with stored bindings by id; if several bindings match one contact, the
     * last one in the list wins.
     */
    fun getUserContacts(): Single<List<UserContact>> {
        return Single.fromCallable {
            val dao = appDatabase.dataDao()
            val contactThemeList = dao.getContactThemeList()
            val list = Utils.getAllContacts(context)
            list.forEach {userContact ->
                contactThemeList.forEach {contactTheme ->
                    if(contactTheme.id == userContact.id) {
                        userContact.callTheme = contactTheme.themeName
                    }
                }
            }
            list
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Saves under filesDir/caller using the URL's last segment as both the file name and the
     * download tag, matching the lookup in getLiveScreenThemes.
     */
    fun downloadCallScreenTheme(callScreenTheme: CallScreenTheme, downloadCallback: DownloadCallback) {
        val fileName = callScreenTheme.url.substring(callScreenTheme.url.lastIndexOf("/") + 1, callScreenTheme.url.length)
        PRDownloader.download(callScreenTheme.url, context.filesDir.absolutePath +"/caller", fileName)
                .setTag(fileName)
                .build()
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        callScreenTheme.progress = 0
                        downloadCallback.update(callScreenTheme)
                    }
                })
                .setOnProgressListener(object: OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Example: 5 MB of 20 MB gives 25. The callback fires only when progress
                        // advances by at least 10 points, which limits UI updates.
                        val percent = (progress.currentBytes/progress.totalBytes.toDouble() * 100).toInt()
                        if(percent >= (callScreenTheme.progress + 10)) {
                            callScreenTheme.progress = percent
                            downloadCallback.update(callScreenTheme)
                        }
                    }
                }).start(object: OnDownloadListener {
                    // Progress is reset to 0 and fileName set to mark the theme as downloaded; the
                    // callback may fire before the background insert completes.
                    override fun onDownloadComplete() {
                        callScreenTheme.progress = 0
                        callScreenTheme.fileName = fileName
                        Thread(Runnable {
                            appDatabase.dataDao().insertCallScreenTheme(callScreenTheme)
                        }).start()
                        addDownloadToServer(callScreenTheme.id)
                        downloadCallback.update(callScreenTheme)
                    }

                    override fun onError(error: Error?) {
                        // -1 in progress is the failure signal passed to the callback.
                        callScreenTheme.progress = -1
                        downloadCallback.update(callScreenTheme)
                    }
                })
    }

    internal fun addDownloadToServer(id: Int) {
    }

    /**
     * Cancels pending Volley requests carrying the tag given to getLiveScreenThemes or
     * getScreenSavers.
     */
    fun cancelServerRequest(tag: String) {
        requestQueue.cancelAll(tag)
    }

    /**
     * Screen savers go straight into filesDir, not the caller subfolder, with the name chosen by
     * Utils.getFileName.
     */
    fun downloadScreenSaver(screenSaver: ScreenSaver, downloadScreenSaverCallback: DownloadScreenSaverCallback) {
        val fileName = Utils.getFileName(screenSaver)
        PRDownloader.download(screenSaver.url, context.filesDir.absolutePath, fileName).setTag(fileName).build().setOnCancelListener(object : OnCancelListener {
            override fun onCancel() {
                screenSaver.progress = 0
                downloadScreenSaverCallback.update(screenSaver)
            }
        }).setOnProgressListener(object : OnProgressListener {
            override fun onProgress(progress: Progress) {
                val percent = (progress.currentBytes / progress.totalBytes.toDouble() * 100).toInt()
                // Updates are reported on every tick from 0 to 2 percent, so the start of a
                // download shows up, and after that in steps of 10 points.
                if (percent >= screenSaver.progress + 10 || percent <= 2) {
                    screenSaver.progress = percent
                    downloadScreenSaverCallback.update(screenSaver)
                }
            }
        }).start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                screenSaver.progress = 0
                screenSaver.fileName = fileName
                // Stamps the completion time before the row is stored.
                screenSaver.timestamp = System.currentTimeMillis()
                Thread { appDatabase.dataDao().insertScreenSaver(screenSaver) }.start()
                downloadScreenSaverCallback.update(screenSaver)
            }

            override fun onError(error: Error?) {
                screenSaver.progress = -1
                downloadScreenSaverCallback.update(screenSaver)
            }
        })
    }

    fun stopAllDownload() {
        PRDownloader.cancelAll()
    }

    /**
     * The timestamp is set inside the background thread, just before insertion.
     */
    fun addWallpaperItem(screenSaver: ScreenSaver) {
        Thread {
            screenSaver.timestamp = System.currentTimeMillis()
            appDatabase.dataDao().insertScreenSaver(screenSaver)
        }.start()
    }

    /**
     * Files are deleted from filesDir, where downloadScreenSaver writes them, before the rows are
     * removed.
     */
    fun removeWallpaperList(screenSaverList: List<ScreenSaver>) {
        Thread {
            screenSaverList.forEach { screenSaver ->
                val file = File(context.filesDir.absolutePath, screenSaver.fileName)
                if (file.exists()) {
                    file.delete()
                }
            }
            appDatabase.dataDao().removeScreenSavers(screenSaverList)
        }.start()
    }

    /**
     * The Flowable comes from the DAO, so it re-emits whenever that DAO source reports a change.
     */
    fun getFavoriteWallpaperItems(): Flowable<List<ScreenSaver>> = appDatabase.dataDao().screenSavers.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * The second argument is the category number used by getScreenSavers for the URL choice and
     * for id generation; 0 is the live category.
     */
    fun getScreenSaverCategories(): Array<ScreenSaverCategory> {
        return arrayOf(
            ScreenSaverCategory(R.string.category_live, 0),
            ScreenSaverCategory(R.string.category_abstraction, 1),
            ScreenSaverCategory(R.string.category_animals, 2),
            ScreenSaverCategory(R.string.category_anime, 3),
            ScreenSaverCategory(R.string.category_art, 4),
            ScreenSaverCategory(R.string.category_auto, 5),
            ScreenSaverCategory(R.string.category_cities, 6),
            ScreenSaverCategory(R.string.category_different, 7),
            ScreenSaverCategory(R.string.category_films, 8),
            ScreenSaverCategory(R.string.category_flowers, 9),
            ScreenSaverCategory(R.string.category_food, 10),
            ScreenSaverCategory(R.string.category_holidays, 11),
            ScreenSaverCategory(R.string.category_macro, 12),
            ScreenSaverCategory(R.string.category_music, 13),
            ScreenSaverCategory(R.string.category_nature, 14),
            ScreenSaverCategory(R.string.category_space, 15),
            ScreenSaverCategory(R.string.category_textures, 16))
    }

    fun isPremium(): Boolean = secureSp.getBoolean("is_premium", false)
    /**
     * JvmName gives the property getter a JVM name that does not clash with the isPremium()
     * function.
     */
    @get:JvmName("isPremiumValue") val isPremium: Boolean get() = isPremium()
    fun setPremium(value: Boolean) {
        // Stores the flag together with the write time, which isNeedUpdateSubscribe checks.
        secureSp.edit().putBoolean("is_premium", value).putLong("last_premium_update", System.currentTimeMillis()).apply()
    }
    /**
     * True when more than 24 hours (86,400,000 ms) have passed since the last update, when the
     * stored time lies in the future such as after a clock change, or when no time was ever
     * stored, since the default of 1 is long past.
     */
    fun isNeedUpdateSubscribe() = System.currentTimeMillis() - secureSp.getLong("last_premium_update", 1) > 24*60*60000 || System.currentTimeMillis() < secureSp.getLong("last_premium_update", 1)
    var isCallerEnabled: Boolean get() = sp.getBoolean(KEY_IS_CALLER_ENABLED, true)
        set(value) { sp.edit().putBoolean(KEY_IS_CALLER_ENABLED, value).apply() }
    /**
     * -1 means no default theme has been chosen; getCallScreenTheme then looks up id -1.
     */
    var callerDefaultTheme: Int get() = sp.getInt(KEY_DEFAULT_CALLER_THEME, -1)
        set(value) { sp.edit().putInt(KEY_DEFAULT_CALLER_THEME, value).apply() }
    /**
     * Ids are stored as strings because SharedPreferences only persists string sets.
     */
    fun isWallpaperUnlocked(id: Int): Boolean = screenSaverUnlocked.contains(id.toString())
    var amountLaunch: Int get() = sp.getInt(KEY_AMOUNT_INSTALL, 0)
        set(value) { sp.edit().putInt(KEY_AMOUNT_INSTALL, value).apply() }

    /**
     * The copied set is changed in memory and then written back in full; adding an id that is
     * already unlocked changes nothing.
     */
    fun addScreenSaverUnlock(id: Int) {
        screenSaverUnlocked.add(id.toString())
        sp.edit().putStringSet(KEY_SCREEN_SAVER_UNLOCKED, screenSaverUnlocked).apply()
    }
}
