/*
 * Keeps user and settings values in the app's default shared preferences, each under a fixed key.
 * Each typed property reads through getString and writes through putString, which logs the key
 * before applying the edit. The search word list is stored as one JSON string. userId also reads a
 * separate preferences file when the default store holds nothing.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import com.cymezo.idPhotoVerify.App
import java.util.Collections

/** The same store under the name the session code uses. */
typealias UserSession = PrefsStore

object PrefsStore {
    val instance: PrefsStore get() = this
    private const val channelKey = "channel"
    private const val userIdKey = "user_id"
    private const val wechatIdKey = "wechat_id"
    private const val phoneNumberKey = "phone_number"
    private const val printPhoneNumberKey = "Print_phone_number"
    private const val credentialKey = "credential"
    private const val cacheSearchWordKey = "cache_search_word"

    /**
     * This is created when the object is first touched, so App.instance must already be set by
     * then.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)

    val channel: String
        get() = getString(channelKey, "")

    var cacheSearchWords: List<String>
        get() {
            val text = getString(cacheSearchWordKey, "")
            // An empty string means no list was ever saved, so no JSON parse is tried. A saved
            // empty list is stored as "[]" and parses back to an empty list.
            return if (text == "") {
                Collections.emptyList()
            } else {
                App.component().gson().fromJson<List<String>>(text, object: TypeToken<List<String>>(){}.type)
            }
        }
        set(items) {
            val text = App.component().gson().toJson(items)
            putString(cacheSearchWordKey, text)
        }

    var userId: String
        get() {
            var userId = getString(userIdKey, "")
            // Only an empty value triggers the fallback. The setter writes to the default store
            // alone, so once a value is set the other file is no longer read.
            if (userId == "") {
                // fall back to the separate "user_id" preferences file
                userId = App.instance
                        .getSharedPreferences(userIdKey, Context.MODE_PRIVATE)
                        .getString(userIdKey, "")!!
            }

            return userId
        }
        set(userId) = putString(userIdKey, userId)

    var wechatId: String
        get() = getString(wechatIdKey, "sample_account")
        set(wechatId) = putString(wechatIdKey, wechatId)

    var printPhoneNumber: String
        get() = getString(printPhoneNumberKey, "13800000001")
        set(phoneNumber) = putString(printPhoneNumberKey, phoneNumber)

    var phoneNumber: String
        get() = getString(phoneNumberKey, "13800000002")
        set(phoneNumber) = putString(phoneNumberKey, phoneNumber)

    var credential: String
        get() = getString(credentialKey, "")
        set(credential) = putString(credentialKey, credential)

    @JvmStatic
    fun putString(key: String, value: String) {
        LogHelper.instance.logAndroid("SharedPreferences $key")
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getString sees the new value.
        prefs.edit().putString(key, value).apply()
    }
    @JvmStatic
    @JvmOverloads
    fun getString(key: String, valDefault: String = ""): String{
        return  prefs.getString(key, valDefault)!!
    }

    /**
     * Unlike putString, this writes without logging.
     */
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, valDefault: Int = 0): Int {
        return prefs.getInt(key, valDefault)
    }

    fun putChannel(newChannel: String) = putString(channelKey, newChannel)

    fun getStringOrEmpty(key: String): String = getString(key, "")
}
