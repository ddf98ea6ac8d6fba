/*
 * Loads a user's items from a REST backend with the email, password and token stored in shared
 * preferences, and shows each one as a card in a horizontally swipeable CardStackView. Each Datum
 * from the server becomes a Data card whose text is picked by the saved language code. The `cards`
 * and `list` collections are kept index-aligned, and the swipe, delete and refresh paths remove
 * the item at index 0 from both. A right swipe opens DetailsFormActivity with that item, and a
 * left swipe discards it. When the stack runs out, MainActivity is restarted. A server error or a
 * logout wipes the stored credentials and opens LoginActivity.
 */
package com.android.mytradingapp.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.adapter.SwipeAdapter
import com.android.mytradingapp.api.RestClient
import com.android.mytradingapp.model.Data
import com.android.mytradingapp.model.DeleteModel
import com.android.mytradingapp.model.ErrorMain
import com.android.mytradingapp.model.LoginModel
import com.android.mytradingapp.model.MainData.Datum
import com.android.mytradingapp.model.MainData.MainDataModel
import com.android.mytradingapp.swipecard.FlingCardListener
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Constants
import com.astritveliu.boom.Boom
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alrarel.R
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeableMethod

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_swipe.*

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Despite its name this is a Fragment, and it is its own listener for button clicks and for the
 * card stack layout manager's swipe callbacks.
 */
class SwipeableActivity : Fragment(), FlingCardListener.ActionDownInterface, View.OnClickListener,
    CardStackListener {

    /**
     * Companion members are static, so every instance of this fragment shares one adapter, one
     * view holder slot and one `active` flag.
     */
    companion object {
        var active = false
        var context: Context? = null
        var myAppAdapter: SwipeAdapter? = null
        var viewHolder: ViewHolder? = null

        /**
         * Preference keys in the "SwipeTrade_MyPrefs" file; after a logout LOGINKEY holds "0" and
         * the email and password keys hold empty strings.
         */
        var LOGINKEY = "loginKey"
        var EMAILKEY = "emailKey"
        var PASSKEY = "passKey"

        /**
         * Both `ViewHolder.background` and `myAppAdapter` must already be set, since each is
         * dereferenced with `!!`.
         */
        @JvmStatic
        fun removeBackground() {

            ViewHolder.background!!.visibility = View.GONE

            myAppAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_swipe, container, false)
    }

    var password: String? = null
    var sharedpreferences: SharedPreferences? = null
    var username: String? = null
    var messageReturn: String = ""
    /**
     * `cards` holds what the adapter draws and `list` holds the matching server records; a card
     * and its record share the same index.
     */
    private val cards = ArrayList<Data>()
    var list: MutableList<Datum> = arrayListOf()
    /**
     * Only "zh", "es" and "ja" choose alternate text fields; any other value, including the
     * default "en", uses the base fields.
     */
    var languageCode: String = ""


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The token can be null if Firebase has not issued one yet, and it is passed on unchanged.
        var refreshedToken: String? = FirebaseInstanceId.getInstance().token

        sharedpreferences = activity!!.getSharedPreferences(
            "SwipeTrade_MyPrefs",
            Context.MODE_PRIVATE
        )
        languageCode = sharedpreferences!!.getString(Constants.SELECTED_LANGUAGE, "en").toString()

        // This login call reads the credentials straight from preferences because the `username`
        // and `password` fields are only filled in a few lines later.
        getLogin(sharedpreferences!!.getString(EMAILKEY, ""), sharedpreferences!!.getString(PASSKEY, ""), refreshedToken)

        // The flag is set on the host activity's window, so the whole activity goes fullscreen,
        // not just this fragment.
        activity!!.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        username = sharedpreferences!!.getString(EMAILKEY, "")
        password = sharedpreferences!!.getString(PASSKEY, "")
        setupDrawerToggle()

        // The like button gets its listener later, in addInitialUi, once there is data to swipe.
        refresh.setOnClickListener(this)
        logout.setOnClickListener(this)


            // The first load is attempted only when CommonUtils reports a connection; otherwise a
            // snackbar is shown on `parent1`.
            if (CommonUtils.isOnline(activity!!))
                getData()
            else
                CommonUtils.getSnackbar(
                    parent1, "No Network Available"
                )

    }

    /**
     * Sends the stored credentials, the push token and the platform string "Android" to the login
     * endpoint.
     */
    fun getLogin(loginUserEmail: String?, loginUserPass: String?, refreshedToken: String?) {

        val mApiInterface = RestClient.get()!!
        mApiInterface.login(
            "YOUR_API_KEY",
            loginUserEmail, loginUserPass, refreshedToken, "Android", object : Callback<JsonObject> {
                override fun success(jsonObject: JsonObject?, response: Response) {

                }

                override fun failure(error: RetrofitError) {

                }
            }
        )

    }


    /**
     * `active` is true between onStart and onStop, so code holding the companion can tell whether
     * this screen is visible.
     */
    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    override fun onActionDownPerform() {


    }


    override fun onClick(v: View) {

        when (v.id) {

            R.id.like -> {
                // With an empty stack there is nothing to swipe; if the programmatic swipe throws,
                // the login-expired message is shown instead.
                if (cards.size != 0) {
                    try {
                        view!!.findViewById<CardStackView>(R.id.flingContainer).swipe()

                    } catch (e: Exception) {
                        CommonUtils.getSnackbar(parent1, resources.getString(R.string.login_expire))
                    }
                }

            }

            // Logout sends the stored email and password again rather than the `username` and
            // `password` fields.
            R.id.logout -> getLogout(sharedpreferences!!.getString(EMAILKEY, ""), sharedpreferences!!.getString(PASSKEY, ""))

            R.id.refresh -> {
                if (CommonUtils.isOnline(activity!!))
                    getData()
                else
                    CommonUtils.getSnackbar(
                        parent1, "No Network Available"
                    )

            }
        }
    }

    /**
     * When the last card is gone, the host activity is finished and MainActivity is started, which
     * reloads the whole screen; with cards left it does nothing.
     */
    fun showRefresh() {
        if (cards.size == 0) {
            activity!!.finish()
            startActivity(
                Intent(activity!!, MainActivity::class.java)
            )
        }

    }

    /**
     * Shows a progress dialog, then sends the credentials and the stored "token" (defaulting to
     * "0") to the logout endpoint.
     */
    private fun getLogout(loginUserEmail: String?, loginUserPass: String?) {

        val progress_dialog = CommonUtils.setProgress(resources.getString(R.string.dialog_alert), activity!!)

        val mApiInterface = RestClient.get()!!
        mApiInterface.logout(
            "YOUR_API_KEY", loginUserEmail,
            loginUserPass, sharedpreferences!!.getString("token", "0"), "Android",
            object : Callback<JsonObject> {
                override fun success(jsonObject: JsonObject, response: Response) {


                    Log.e("jsonPrimitive", "" + jsonObject)
                    val jsonInString = jsonObject.toString()
                    Log.i("jsonInString", jsonInString)
                    val gson = Gson()
                    val type =
                        object : TypeToken<LoginModel>() {

                        }.type
                    // The response is serialized back to a string and parsed by Gson into a
                    // LoginModel, whose message is shown to the user.
                    val login: LoginModel = gson.fromJson(jsonInString, type)
                    try {
                        CommonUtils.getSnackbar(
                            parent1,
                            login.message
                        )

                        val editor = sharedpreferences!!.edit()
                        editor.putString(LOGINKEY, "0")
                        editor.putString(EMAILKEY, "")
                        editor.putString(PASSKEY, "")
                        // commit() writes synchronously, so the cleared credentials are already
                        // stored when LoginActivity starts.
                        editor.commit()

                        var intent = Intent(activity!!, LoginActivity::class.java)
                        startActivity(intent)
                        activity!!.finish()

                    } catch (e: Throwable) {
                    }
                    // This runs even when the try block threw, so the progress dialog is dismissed
                    // on every successful response.
                    progress_dialog.dismiss()


                }

                override fun failure(error: RetrofitError) {

                    CommonUtils.getSnackbar(
                        parent1,
                        error.message
                    )
                    progress_dialog.dismiss()
                }
            }
        )

    }

    /**
     * Rebuilds the card stack from `myDataList`, which getData passes as this fragment's own
     * `list`, so the reversal below changes it in place.
     */
    fun addInitialUi(myDataList: List<Datum>) {

        // The synthetic `like` lookup goes through the fragment's view, so it is null once that
        // view is gone and nothing is rebuilt.
        if (like != null) {
            like.visibility = View.VISIBLE
            like.setOnClickListener(this)
            Boom(like)

            cards.clear()
            for (i in 0 until myDataList.size) {

                var comments = ""

                // Language picks the text field: "zh" uses comments2, "es" comments3, "ja"
                // comments4, and anything else uses comments. A null field becomes the string
                // "null" through toString().
                if ((languageCode).equals("zh")) {
                    comments = (myDataList.get(i).comments2).toString()
                } else if ((languageCode).equals("es")) {
                    comments = (myDataList.get(i).comments3).toString()
                } else if ((languageCode).equals("ja")) {
                    comments = (myDataList.get(i).comments4).toString()
                } else {
                    comments = (myDataList.get(i).comments).toString()
                }

                cards.add(
                    Data(
                        comments,
                        myDataList.get(i).selectsymbol,
                        myDataList.get(i).buy,
                        myDataList.get(i).time,
                        myDataList.get(i).orderTypeFront
                    )
                )
            }

            // Both collections are reversed so they stay aligned; server order A,B,C gives cards
            // [C,B,A] and list [C,B,A], and index 0 is C in both.
            cards.reverse()


            list.reverse()

            myAppAdapter = SwipeAdapter(this, cards)


            // Up to three cards are visible, each further one offset by 8 and scaled by 0.95. Only
            // horizontal swipes count, a swipe commits past 30% of the threshold distance, and
            // this fragment receives the callbacks.
            val manager = CardStackLayoutManager(activity!!, this).apply {
                setStackFrom(StackFrom.Bottom)
                setVisibleCount(3)
                setTranslationInterval(8.0f)
                setScaleInterval(0.95f)
                setMaxDegree(20.0f)
                setDirections(Direction.HORIZONTAL)
                setSwipeThreshold(0.3f)
                setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
            }

                 // The layout manager is set before the adapter, and the stack view is looked up
                 // from the fragment view, which may already be gone.
                 if (view?.findViewById<CardStackView>(R.id.flingContainer) != null) {
                (view?.findViewById<CardStackView>(R.id.flingContainer))?.layoutManager = manager
                (view?.findViewById<CardStackView>(R.id.flingContainer))?.adapter = myAppAdapter
            }

            // getData only calls this method with a non-empty list, so showRefresh does nothing
            // here.
            showRefresh()
            myAppAdapter?.notifyDataSetChanged()
        }
    }

    // Loads the cards for the signed-in user and shows them in the stack
    fun getData() {
        val progress_dialog = CommonUtils.setProgress(resources.getString(R.string.dialog_alert), activity!!)
        Log.e("getData", "getData")
        val mApiInterface = RestClient.get()!!
        mApiInterface.getData(
            sharedpreferences!!.getString("token", ""), "YOUR_API_KEY", username,
            password, object : Callback<MainDataModel> {
                override fun success(mainDataModel: MainDataModel, response: Response) {
                    // The screen may have been left before the answer came: nothing is left to show it on.
                    if (view == null) return

                    Log.e("jsonPrimitive", "" + mainDataModel)
                    // `error` is nullable, and the `!!` makes a response without the flag throw
                    // inside this callback.
                    var error = mainDataModel.error

                    if (error!!) {
                        var message: String? = ""

                        // The message fields map differently from the comment fields: "zh" uses
                        // message1, "es" message2, "ja" message3, and anything else uses message.
                        if ((languageCode).equals("zh")) {
                            message = mainDataModel.message1
                        } else if ((languageCode).equals("es")) {
                            message = mainDataModel.message2
                        } else if ((languageCode).equals("ja")) {
                            message = mainDataModel.message3
                        } else {
                            message = mainDataModel.message
                        }

                        val builder: AlertDialog.Builder
                        // On API 21 and above the dialog uses the platform Material alert theme;
                        // older versions use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = AlertDialog.Builder(activity!!, android.R.style.Theme_Material_Dialog_Alert)
                        } else {
                            builder = AlertDialog.Builder(activity!!)
                        }
                        builder.setTitle(resources.getString(R.string.alert))
                            .setMessage(message)
                            .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                                val editor = sharedpreferences!!.edit()
                                // Confirming the error clears the stored credentials the same way
                                // logout does and sends the user to LoginActivity.
                                editor.putString(LOGINKEY, "0")
                                editor.putString(EMAILKEY, "")
                                editor.putString(PASSKEY, "")
                                editor.commit()

                                var intent = Intent(activity!!, LoginActivity::class.java)
                                startActivity(intent)
                                activity!!.finish()
                            }
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show()

                    } else {
                        // `data` must be non-null. An empty result opens the retry dialog instead
                        // of showing an empty stack.
                        if (mainDataModel.data!!.size == 0) {


                            retryDialog()

                        } else {
                            // The previous items are replaced, not merged, before the stack is
                            // rebuilt.
                            list.clear()
                            list.addAll(mainDataModel.data!!)

                            if (list.size != 0)
                                addInitialUi(list)
                        }
                    }
                    progress_dialog.dismiss()
                }

                override fun failure(error: RetrofitError) {
                    if (view == null) return
                    // A missing, unreadable or unparseable error body lands in the catch block,
                    // which shows a fixed English message.
                    try {
                        val gson = Gson()
                        val type =
                            object : TypeToken<ErrorMain>() {

                            }.type
                        val login: LoginModel = gson.fromJson(error.getBodyAs(JsonObject::class.java).toString(), type)
                        // Uses the same language-to-field mapping as the success path: message1,
                        // message2, message3, or message.
                        if ( languageCode.equals("zh")) {
                            CommonUtils.getSnackbar(
                                parent1,
                                login.message1
                            )
                        } else if (languageCode.equals("es")) {
                            CommonUtils.getSnackbar(
                                parent1,
                                login.message2
                            )
                        } else if (languageCode.equals("ja")) {
                            CommonUtils.getSnackbar(
                                parent1,
                                login.message3
                            )
                        } else {
                            CommonUtils.getSnackbar(
                                parent1,
                                login.message
                            )
                        }
                    } catch (e: Exception) {
                        CommonUtils.getSnackbar(
                            parent1,
                            "Not a valid user provided."
                        )
                    }

                    progress_dialog.dismiss()
                }
            })

    }

    /**
     * The dialog cannot be cancelled, so Retry is its only button. Each retry calls getData, which
     * opens a new progress dialog.
     */
    fun retryDialog() {
        val builder: AlertDialog.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(activity!!, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            builder = AlertDialog.Builder(activity!!)
        }
        builder.setCancelable(false)
        builder.setTitle(resources.getString(R.string.alert))
            .setMessage(resources.getString(R.string.error))
            .setPositiveButton(resources.getString(R.string.Retry)) { dialog, which ->
                getData()
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    /**
     * Sends a "deletion" request for the item id given in `story`, using the stored credentials.
     */
    fun deleteData(story: String?) {


        val mApiInterface = RestClient.get()!!
        mApiInterface.deleteData("YOUR_API_KEY", username, password, "deletion", story, object : Callback<JsonObject> {
            override fun success(jsonObject: JsonObject, response: Response) {

                Log.e("jsonPrimitive", "" + jsonObject)
                val jsonInString = jsonObject.toString()
                Log.i("jsonInString", jsonInString)
                val gson = Gson()
                val type =
                    object : TypeToken<DeleteModel>() {

                    }.type
                val deleteModel: DeleteModel = gson.fromJson(jsonInString, type)


                // `error` is compared as the string "false". Any other value, including a parse
                // without that field, shows nothing.
                if (deleteModel.error == "false") {
                    CommonUtils.getSnackbar(
                        parent1,
                        deleteModel.message
                    )
                    showRefresh()
                }

            }

            override fun failure(error: RetrofitError) {
                CommonUtils.getSnackbar(
                    parent1,
                    error.message
                )
            }
        })

    }

    /**
     * Shows a custom confirmation dialog with a transparent background and the given message;
     * "yes" and "no" record "y" or "n" in `messageReturn`.
     */
    fun deleteAlert(context: Context?, message: String?): String? {
        val dialog = Dialog(context!!)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.delete_card_alert)
        dialog.findViewById<TextView>(R.id.text).text = message
        dialog.findViewById<Button>(R.id.yes).setOnClickListener {
            messageReturn = "y"
            // The id is read from `list[0]` before the removals below, so the request targets the
            // card that was on top.
            deleteData(list.get(0).id)
            // The same index is removed from both collections to keep them aligned before the
            // adapter refreshes.
            cards.removeAt(0)
            list.removeAt(0)
            myAppAdapter!!.notifyDataSetChanged()
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.no).setOnClickListener {
            messageReturn = "n"
            dialog.dismiss()
            myAppAdapter!!.notifyDataSetChanged()
        }
        dialog.show()
        return messageReturn
    }

    /**
     * Confirming this dialog always logs the user out with the stored credentials.
     */
    fun errorAlert(message: String?) {


        AlertDialog.Builder(activity!!)
            .setTitle(resources.getString(R.string.Message))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                getLogout(sharedpreferences!!.getString(EMAILKEY, ""), sharedpreferences!!.getString(PASSKEY, ""))
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }



    override fun onCardDragging(direction: Direction, ratio: Float) {

    }

    override fun onCardSwiped(direction: Direction) {
        // The card being swiped is treated as the one at index 0 of both collections.
        if (direction == Direction.Right) {

            val intent = Intent(activity!!, DetailsFormActivity::class.java)
            // The matching server record is passed to DetailsFormActivity under the "DataModel"
            // key.
            intent.putExtra("DataModel", list.get(0))
            // On the last card, "last" is true and the host activity is finished instead of
            // removing the item. Otherwise "last" is false, the item is dropped, and the stack
            // continues.
            if (cards.size == 1) {
                intent.putExtra("last", true)
                startActivity(intent)
                activity!!.finish()
            } else {
                intent.putExtra("last", false)
                startActivity(intent)
                cards.removeAt(0)
                list.removeAt(0)
                myAppAdapter!!.notifyDataSetChanged()
                showRefresh()
            }

        } else if (direction == Direction.Left) {


            // A left swipe only discards the top item locally; nothing is sent to the server.
            cards.removeAt(0)
            list.removeAt(0)
            myAppAdapter!!.notifyDataSetChanged()
            showRefresh()

        }
    }


    override fun onCardRewound() {

    }

    override fun onCardCanceled() {

    }

    override fun onCardAppeared(view: View, position: Int) {

    }

    override fun onCardDisappeared(view: View, position: Int) {


    }

    /**
     * The name, time and image fields start null. The holder code sets them when it binds a view.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = null
        var time: TextView? = null
        var cardImage: ImageView? = null

        companion object {
            /**
             * `background` is a single static slot shared by all holders, so it refers to
             * whichever FrameLayout was stored in it last, and removeBackground hides that one.
             */
            var background: FrameLayout? = null
        }
    }

    fun setupDrawerToggle() {

    }
}
