/*
 * A fragment that fetches the video list with GET /video into the shared list layout. The raw JSON
 * is read into GetVideoModel and its links are handed to VideosAdapter. Any failure shows a fixed
 * string rather than Retrofit's message.
 */
package com.android.mytradingapp.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.adapter.VideosAdapter
import com.android.mytradingapp.api.RestClient
import com.android.mytradingapp.model.GetVideoModel
import com.android.mytradingapp.utils.CommonUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.alrarel.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The list of videos that the server names; a row opens the player.
 */
class VideosActivity : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        RestClient.get()!!.getVideo(object : Callback<JsonObject> {
            override fun success(jsonPrimitive: JsonObject, response: Response) {
                // The callback takes a plain JsonObject, so the conversion happens here. A reply
                // without "links" gives the adapter a null list.
                val model = Gson().fromJson(jsonPrimitive, GetVideoModel::class.java)
                recyclerView.adapter = VideosAdapter(view.context, model.links)
            }

            override fun failure(error: RetrofitError) {
                // The reply body is not read on failure.
                CommonUtils.getSnackbar(view, view.resources.getString(R.string.video_getting_fail))
            }
        })
    }
}
