/*
 * Declares the server calls for Retrofit 1. Each method returns nothing and delivers its result
 * through the trailing Callback. Paths are relative to the endpoint that RestClient reads from
 * Config.SERVER_URL. Every POST is form-encoded, so each @Field becomes one name=value pair. Login
 * and logout replies arrive as raw JSON, while settings and data replies are typed by Gson.
 */
package com.android.mytradingapp.api

import com.android.mytradingapp.model.MainData.MainDataModel
import com.android.mytradingapp.model.setting.SettingMain
import com.google.gson.JsonObject

import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.POST

interface UserApi {

    /**
     * Sends the credentials along with the device token and device string. The reply is read by
     * the caller.
     */
    @FormUrlEncoded
    @POST("/login")
    fun login(@Field("key") key: String?, @Field("email") email: String?, @Field("password") password: String?,
              @Field("token") token: String?, @Field("device") device: String?, callback: Callback<JsonObject>)

    @FormUrlEncoded
    @POST("/logout")
    fun logout(@Field("key") key: String?, @Field("email") email: String?, @Field("password") password: String?,
               @Field("token") token: String?, @Field("device") device: String?, callback: Callback<JsonObject>)

    /**
     * This is the only GET call and the only call without credentials.
     */
    @GET("/video")
    fun getVideo(callback: Callback<JsonObject>)

    /**
     * Here the account is sent under "user", not "email" as in login.
     */
    @FormUrlEncoded
    @POST("/getSetting")
    fun getSetting(@Field("key") key: String?, @Field("user") user: String?, @Field("password") password: String?,
                   callback: Callback<SettingMain>)

    // Each list is sent as its field repeated once per entry.
    @FormUrlEncoded
    @POST("/updateSetting")
    fun updateSetting(@Field("key") key: String?, @Field("user") user: String?, @Field("password") password: String?,
                      @Field("mobile") mobile: Boolean, @Field("email") email: Boolean,
                      @Field("tradeType") tradeType: List<String>?, @Field("tradeSource") tradeSource: List<String>?,
                      @Field("timeOfDay") timeOfDay: List<String>?, callback: Callback<SettingMain>)

    /**
     * Unlike the other calls, token is the first parameter here. The reply is converted straight
     * into MainDataModel.
     */
    @FormUrlEncoded
    @POST("/getData")
    fun getData(@Field("token") token: String?, @Field("key") key: String?, @Field("user") user: String?,
                @Field("password") password: String?, callback: Callback<MainDataModel>)

    /**
     * The type and id fields select what to delete. The reply arrives as raw JSON.
     */
    @FormUrlEncoded
    @POST("/deleteData")
    fun deleteData(@Field("key") key: String?, @Field("user") user: String?, @Field("password") password: String?,
                   @Field("type") type: String?, @Field("id") id: String?, callback: Callback<JsonObject>)
}
