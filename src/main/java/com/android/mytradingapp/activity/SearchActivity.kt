/*
 * A fragment that inflates the shared list layout and asks getData for the ideas. The request
 * carries the stored token and the email and password saved under SwipeableActivity's keys. When
 * the reply arrives, either the list gets a SearchAdapter or a snackbar shows the server's or
 * Retrofit's message.
 */
package com.android.mytradingapp.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.adapter.SearchAdapter
import com.android.mytradingapp.api.RestClient
import com.android.mytradingapp.model.MainData.MainDataModel
import com.android.mytradingapp.utils.CommonUtils
import com.alrarel.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The list of the trade ideas that the server selects for the signed-in user; a row opens its details.
 */
class SearchActivity : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val sharedpreferences = view.context.getSharedPreferences("SwipeTrade_MyPrefs", Context.MODE_PRIVATE)
        // Any missing preference is sent as an empty string. The callback runs after onViewCreated
        // returns, so view and recyclerView are captured here for the reply.
        RestClient.get()!!.getData(
            sharedpreferences.getString("token", ""), "YOUR_API_KEY",
            sharedpreferences.getString(SwipeableActivity.EMAILKEY, ""),
            sharedpreferences.getString(SwipeableActivity.PASSKEY, ""), object : Callback<MainDataModel> {
                override fun success(model: MainDataModel, response: Response) {
                    // Here error is a Boolean, unlike LoginModel's string. Only the English
                    // message field is shown, whatever language is saved.
                    if (model.error!!) {
                        CommonUtils.getSnackbar(view, model.message)
                    } else {
                        // The adapter is set only when the request succeeds, so after any failure
                        // the list stays empty.
                        recyclerView.adapter = SearchAdapter(view.context, model.data!!)
                    }
                }

                override fun failure(error: RetrofitError) {
                    CommonUtils.getSnackbar(view, error.message)
                }
            })
    }
}
