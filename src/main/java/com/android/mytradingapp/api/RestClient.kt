package com.android.mytradingapp.api

import com.android.mytradingapp.utils.Config

import retrofit.Endpoint
import retrofit.RestAdapter

object RestClient {

    // The endpoint is read on every call, so it follows Config.SERVER_URL.
    private val userApi: UserApi by lazy {
        RestAdapter.Builder()
            .setEndpoint(object : Endpoint {
                override fun getUrl(): String = Config.SERVER_URL
                override fun getName(): String = "server"
            })
            .build()
            .create(UserApi::class.java)
    }

    fun get(): UserApi? = userApi
}
