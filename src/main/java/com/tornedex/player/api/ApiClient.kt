/*
 * Builds the one Retrofit service the app calls through: init reads the server URL from the app's
 * AppPrefs and replaces api. A reference to api taken before a later init keeps the old URL.
 */
package com.tornedex.player.api

import android.content.Context
import com.tornedex.player.TorneDexApp
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit over the server URL stored in AppPrefs; init runs again whenever that URL changes.
 */
object ApiClient {
    /**
     * Reading api before the first init throws UninitializedPropertyAccessException.
     */
    lateinit var api: TorneDexApi

    fun init(context: Context) {
        // A context whose application is not TorneDexApp fails here with ClassCastException.
        val app = context.applicationContext as TorneDexApp
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        api = Retrofit.Builder()
            .baseUrl(app.getPrefs().getBaseUrl() + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TorneDexApi::class.java)
    }
}
