/*
 * Shows and edits a user's notification and trade-filter settings held by a remote service, and
 * also offers a language picker and a logout call. onViewCreated reads the stored credentials and
 * language from shared preferences, then calls getSetting. getSetting fetches the settings, sets
 * the switches, fills the three lists and the email/mobile flags, and only then calls addInitialUi
 * to attach listeners to the email and phone switches. Each toggle of those two switches goes
 * through changeSetting to updateSetting, which sends the whole stored state with the same
 * credentials. The fields are shared state between these steps, so every request method must run
 * after onViewCreated has filled them.
 */
package com.android.mytradingapp.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.android.mytradingapp.api.RestClient
import com.android.mytradingapp.model.ErrorMain
import com.android.mytradingapp.model.LoginModel
import com.android.mytradingapp.model.setting.SettingMain
import com.android.mytradingapp.swipecard.FlingCardListener
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Constants
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alrarel.R
import java.util.Locale
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Implements the fling-card action-down callback, and onActionDownPerform only writes a log line.
 */
class ProfileSettingsActivity : Fragment(), FlingCardListener.ActionDownInterface {
    companion object {

        /**
         * Lives in the companion, so it is shared by all instances: true from onStart until onStop
         * of whichever instance ran those last.
         */
        var active = false
        var context: Context? = null
        /**
         * Preference keys: LOGINKEY is set to "0" on logout, while EMAILKEY and PASSKEY hold the
         * credentials read in onViewCreated and are cleared on logout.
         */
        var LOGINKEY: String = "loginKey"
        var EMAILKEY: String = "emailKey"
        var PASSKEY: String = "passKey"
    }


    /**
     * Assigned in onViewCreated; every other use goes through !!, so no method here may run before
     * that.
     */
    var sharedpreferences: SharedPreferences? = null

    /**
     * Start empty in onViewCreated, take the server's values in getSetting, and are sent as they
     * stand with every updateSetting call.
     */
    var timeOfDay: ArrayList<String>? = null
    var tradeSource: ArrayList<String>? = null
    var tradeType: ArrayList<String>? = null
    /**
     * Mirror the email and phone switches; the listeners write the new state here before
     * changeSetting sends it.
     */
    var email: Boolean = false
    var mobile: Boolean = false


    /**
     * Shared by getSetting and updateSetting; each call replaces it, so a callback dismisses
     * whichever dialog was created last.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Read from preferences with an empty-string default and passed to every request as the login.
     */
    var username: String? = null
    var password: String? = null


    var check: Boolean = true
    /**
     * Picks the error text shown on failure: "zh" uses message1, "es" message2, "ja" message3, and
     * anything else message.
     */
    var languageCode: String = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_profile_settings, container, false)
    }

    /**
     * The lists and preferences must be ready before getSetting, because its success callback
     * appends to the lists and later updates read the credentials.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tradeType = ArrayList<String>()
        tradeSource = ArrayList<String>()
        timeOfDay = ArrayList<String>()

        sharedpreferences = activity!!.getSharedPreferences("SwipeTrade_MyPrefs", Context.MODE_PRIVATE)

        // getString returns a nullable value, so toString turns it into a plain String; with no
        // stored choice it is "en".
        languageCode = sharedpreferences!!.getString(Constants.SELECTED_LANGUAGE, "en").toString()



        username = sharedpreferences!!.getString(EMAILKEY, "")
        password = sharedpreferences!!.getString(PASSKEY, "")

        // Shows the stored language name, or "English" when none was saved; tapping the label
        // opens the language menu.
        requireView().findViewById<TextView>(R.id.tvLanguage).setText(sharedpreferences!!.getString(Constants.SELECTED_LANGUAGE_NAME, "English"))

        requireView().findViewById<TextView>(R.id.tvLanguage).setOnClickListener {
            showMenu()
        }


        getSetting()


    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    override fun onActionDownPerform() {
        Log.e("action", "bingo")
    }


    /**
     * Sends the credentials, the stored "token" preference (default "0") and the platform name,
     * and on success clears the stored login and moves to the login screen.
     */
    fun getLogout(uName: String, pwrd: String) {

        val loadingDialog = CommonUtils.setProgress(resources.getString(R.string.dialog_alert), activity!!)
        RestClient.get()!!.logout("YOUR_API_KEY", uName, pwrd, sharedpreferences!!.getString("token", "0"), "Android",
            object : Callback<JsonObject> {

                override fun success(jsonObject: JsonObject, response: Response) {
                    Log.e("jsonPrimitive", "" + jsonObject)

                    val jsonInString = jsonObject.toString()
                    Log.i("jsonInString", jsonInString)
                    // The JSON object is turned back into a string and parsed into LoginModel
                    // through a type token.
                    val type = object : TypeToken<LoginModel>() {
                    }.type
                    val loginModel = Gson().fromJson<LoginModel>(jsonInString, type)
                    // Once one step throws, the steps after it are skipped and the error is
                    // swallowed; the dialog below is dismissed either way.
                    try {


                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message)
                        val editor: SharedPreferences.Editor = sharedpreferences!!.edit()
                        // "0" under LOGINKEY marks the user as logged out, and the empty
                        // credentials mean a later onViewCreated sends empty strings.
                        editor.putString(LOGINKEY, "0")
                        editor.putString(EMAILKEY, "")
                        editor.putString(PASSKEY, "")
                        editor.commit()

                        // The login screen is started before the host activity finishes, so the
                        // user lands on it and not on an empty stack.
                        val intent = Intent(getActivity()!!, LoginActivity::class.java)
                        startActivity(intent)
                        activity!!.finish()


                    } catch (e: Throwable) {
                    }
                    loadingDialog.dismiss()
                }

                override fun failure(error: RetrofitError) {
                    try {
                        // A body that is missing or cannot be parsed lands in the catch.
                        val loginModel: LoginModel = Gson().fromJson<LoginModel>(error.body.toString(), object : TypeToken<LoginModel>() {
                        }.type)
                        // Same language rule as the languageCode field: for example "ja" shows
                        // message3, and an unknown code falls back to message.
                        if (languageCode.equals("zh")) {
                            CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message1)
                        } else if (languageCode.equals("es")) {
                            CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message2)
                        } else if (languageCode.equals("ja")) {
                            CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message3)
                        } else {
                            CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message)
                        }
                    } catch (e: Exception) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), "No Internet Available")
                    }

                    loadingDialog.dismiss()

                }
            }
        )

    }


    /**
     * Wires only the email and phone switches, and only when both are in the layout; each toggle
     * stores its state and sends the full settings set at once.
     */
    fun addInitialUi() {


        if (requireView().findViewById<SwitchCompat>(R.id.switch_button) != null && requireView().findViewById<SwitchCompat>(R.id.switch_phone) != null) {


            requireView().findViewById<SwitchCompat>(R.id.switch_button).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {


                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    email = isChecked
                    changeSetting()
                }
            })

            requireView().findViewById<SwitchCompat>(R.id.switch_phone).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    mobile = isChecked
                    changeSetting()
                }
            })
        }


    }

    /**
     * On Lollipop and later the dialog uses the material alert theme, and its single OK button
     * only closes it.
     */
    fun retryDialog(message: String) {
        val builder: AlertDialog.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(activity!!, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            builder = AlertDialog.Builder(activity!!)
        }
        builder.setTitle(resources.getString(R.string.alert))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.ok), { dialog, which ->
                dialog.dismiss()

            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }



    fun getSetting() {


        // Kept in the field so that both callbacks can dismiss the same dialog.
        progressDialog = CommonUtils.setProgress(resources.getString(R.string.dialog_alert), activity!!)
        RestClient.get()!!.getSetting("YOUR_API_KEY", username, password, object : Callback<SettingMain> {
            override fun success(settingMain: SettingMain, response: Response) {
                // The screen may have been left before the answer came: nothing is left to show it on.
                if (view == null) return

                if (requireView().findViewById<SwitchCompat>(R.id.switch_button) != null) {
                    // The response must carry status and each of its lists and flags; the !! calls
                    // throw inside the callback when one is missing.
                    if (settingMain.status!!.emailSubscription!!) {
                        check = false
                        requireView().findViewById<SwitchCompat>(R.id.switch_button)!!.setChecked(true)

                    } else {
                        requireView().findViewById<SwitchCompat>(R.id.switch_button)!!.setChecked(false)

                    }
                }



                // Two entries turn on both source switches; otherwise only the first entry is
                // checked, for example ["swipetradePlus"] turns on only the plus switch. Switches
                // are only turned on here and never off.
                if (requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraade) != null && requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraadePlus) != null) {


                    if (settingMain.status!!.ts!!.size == 2) {
                        requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraade)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraadePlus)!!.setChecked(true)
                    } else {
                        if (settingMain.status!!.ts!!.size > 0) {
                            if (settingMain.status?.ts?.get(0) == "swipetrade") {

                                requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraade)!!.setChecked(true)
                            }
                            if (settingMain.status?.ts?.get(0) == "swipetradePlus") {

                                requireView().findViewById<SwitchCompat>(R.id.switch_swipeTraadePlus)!!.setChecked(true)
                            }
                        }

                    }
                }

                if (requireView().findViewById<SwitchCompat>(R.id.switch_position) != null && requireView().findViewById<SwitchCompat>(R.id.switch_swing) != null && requireView().findViewById<SwitchCompat>(R.id.switch_intraday) != null && requireView().findViewById<SwitchCompat>(R.id.switch_scalper) != null) {


                    // Four entries turn on all four type switches. Otherwise each entry is matched
                    // against "P", "S", "I" and "sc", so ["S","sc"] turns on swing and scalper.
                    // Unknown codes are ignored, and repeated codes do no harm.
                    if (settingMain.status!!.tt!!.size == 4) {
                        requireView().findViewById<SwitchCompat>(R.id.switch_position)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_swing)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_intraday)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_scalper)!!.setChecked(true)
                    } else {
                        if (settingMain.status!!.tt!!.size > 0) {
                            for (i in 0 until settingMain.status!!.tt!!.size) {
                                if (settingMain.status?.tt?.get(i) == "P") {

                                    requireView().findViewById<SwitchCompat>(R.id.switch_position)!!.setChecked(true)

                                } else {
                                    if (settingMain.status?.tt?.get(i) == "S") {
                                        requireView().findViewById<SwitchCompat>(R.id.switch_swing)!!.setChecked(true)

                                    } else {
                                        if (settingMain.status?.tt?.get(i) == "I") {
                                            requireView().findViewById<SwitchCompat>(R.id.switch_intraday)!!.setChecked(true)

                                        } else {
                                            if (settingMain.status?.tt?.get(i) == "sc") {
                                                requireView().findViewById<SwitchCompat>(R.id.switch_scalper)!!.setChecked(true)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }




                if (requireView().findViewById<SwitchCompat>(R.id.switch_first) != null && requireView().findViewById<SwitchCompat>(R.id.switch_second) != null && requireView().findViewById<SwitchCompat>(R.id.switch_third) != null) {


                    // Works like the type list: three entries turn on all three switches, and
                    // ["0800-1600"] turns on only the second one.
                    if (settingMain.status!!.timeOfD!!.size == 3) {
                        requireView().findViewById<SwitchCompat>(R.id.switch_first)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_second)!!.setChecked(true)
                        requireView().findViewById<SwitchCompat>(R.id.switch_third)!!.setChecked(true)
                    } else {
                        if (settingMain.status!!.timeOfD!!.size > 0) {
                            for (i in 0 until settingMain.status!!.timeOfD!!.size) {
                                if (settingMain.status?.timeOfD?.get(i) == "2400-0800") {

                                    requireView().findViewById<SwitchCompat>(R.id.switch_first)!!.setChecked(true)


                                }

                                if (settingMain.status?.timeOfD?.get(i) == "0800-1600") {

                                    requireView().findViewById<SwitchCompat>(R.id.switch_second)!!.setChecked(true)


                                }

                                if (settingMain.status?.timeOfD?.get(i) == "1600-2400") {

                                    requireView().findViewById<SwitchCompat>(R.id.switch_third)!!.setChecked(true)

                                }
                            }
                        }

                    }
                }


                // addAll appends to the lists created empty in onViewCreated, so they now match
                // the server and are sent back unchanged by updateSetting.
                tradeType!!.addAll(settingMain.status!!.tt!!)
                tradeSource!!.addAll(settingMain.status!!.ts!!)
                timeOfDay!!.addAll(settingMain.status!!.timeOfD!!)


                // The flags are set on the switches before addInitialUi attaches listeners, so
                // loading the state does not send an update.
                email = settingMain.status!!.emailSubscription!!
                mobile = settingMain.status!!.phoneSubscription!!




                if (requireView().findViewById<SwitchCompat>(R.id.switch_button) != null && requireView().findViewById<SwitchCompat>(R.id.switch_phone) != null) {
                    requireView().findViewById<SwitchCompat>(R.id.switch_button).setChecked(email)
                    requireView().findViewById<SwitchCompat>(R.id.switch_phone).setChecked(mobile)
                }

                // Listeners are attached only now, after all switches hold the loaded state.
                addInitialUi()


                progressDialog!!.dismiss()
            }

            override fun failure(error: RetrofitError) {
                if (view == null) return
                // The dialog is dismissed before parsing, so it closes even when the body cannot
                // be read.
                progressDialog!!.dismiss()

                try {
                    // The body is read as a JsonObject and parsed again; any failure while reading
                    // or parsing falls to the catch, which shows a fixed message.
                    val loginModel: LoginModel = Gson().fromJson<LoginModel>(error.getBodyAs(JsonObject::class.java).toString(), object : TypeToken<ErrorMain>() {
                    }.type)

                    if (languageCode.equals("zh")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message1)
                    } else if (languageCode.equals("es")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message2)
                    } else if (languageCode.equals("ja")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message3)
                    } else {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message)
                    }

                } catch (e: Exception) {
                    CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), "No Internet Available")
                }
            }
        })


    }

    /**
     * When offline nothing is sent, but email or mobile has already taken the new switch state,
     * and a later update sends it.
     */
    fun changeSetting() {

        if (CommonUtils.isOnline(activity!!))
            updateSetting()
        else
            CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), "No Internet Available")

    }

    /**
     * Sends both flags and all three lists with the stored credentials; on success it shows the
     * sucess string.
     */
    fun updateSetting() {

        progressDialog = CommonUtils.setProgress(resources.getString(R.string.dialog_alert), activity!!)
        RestClient.get()!!.updateSetting("YOUR_API_KEY", username, password, mobile, email, tradeType, tradeSource, timeOfDay, object : Callback<SettingMain> {
            override fun success(settingMain: SettingMain, response: Response) {
                if (view == null) return

                CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), getString(R.string.sucess))
                progressDialog!!.dismiss()
            }

            override fun failure(error: RetrofitError) {
                if (view == null) return
                // Same error handling as getSetting, except that a body that cannot be read shows
                // "Not a valid user provided." instead.
                progressDialog!!.dismiss()

                try {
                    val loginModel: LoginModel = Gson().fromJson<LoginModel>(error.getBodyAs(JsonObject::class.java).toString(), object : TypeToken<ErrorMain>() {
                    }.type)

                    if (languageCode.equals("zh")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message1)
                    } else if (languageCode.equals("es")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message2)
                    } else if (languageCode.equals("ja")) {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message3)
                    } else {
                        CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), loginModel.message)
                    }

                } catch (e: Exception) {

                    CommonUtils.getSnackbar(requireView().findViewById(R.id.parentMain), "Not a valid user provided.")
                }
            }
        })
    }

    fun showMenu() {
        val popup = PopupMenu(activity!!, requireView().findViewById(R.id.tvLanguage))

        // Inflate our menu resource into the PopupMenu's Menu
        popup.menuInflater.inflate(R.menu.poupup_language_menu, popup.menu)

        // Force the popup to show item icons via reflection
        try {
            // Reaches into PopupMenu's private mPopup field and calls its setForceShowIcon; any
            // failure is ignored and the menu shows as usual.
            val fields = PopupMenu::class.java.getDeclaredField("mPopup")
            fields.isAccessible = true
            val menuPopupHelper = fields.get(popup)
            val setForceIcons = menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
            setForceIcons.invoke(menuPopupHelper, true)
        } catch (e: Exception) {
        }

        // Positions the popup at the bottom relative to the language label it is anchored to.
        popup.gravity = Gravity.BOTTOM

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Each item maps to a locale code; an id not listed does nothing, yet the click is
                // still reported as handled by returning true.
                when (item.getItemId()) {

                    R.id.english -> {
                        setAppLocale("en", item.title)
                    }
                    R.id.chinese -> {
                        setAppLocale("zh", item.title)
                    }
                    R.id.spanish -> {
                        setAppLocale("es", item.title)
                    }
                    R.id.japanese -> {
                        setAppLocale("ja", item.title)
                    }
                }

                return true
            }
        })
        // Finally show the PopupMenu
        popup.show()
    }

    /**
     * Stores the chosen name and code, switches the process default locale and the resource
     * configuration, then starts MainActivity and backs out of the host activity.
     */
    fun setAppLocale(localeCode: String, title: CharSequence) {
        val editor: SharedPreferences.Editor = sharedpreferences!!.edit()
        editor.putString(Constants.SELECTED_LANGUAGE_NAME, title.toString())
        val dm = resources
            .getDisplayMetrics()
        val conf = resources.getConfiguration()
        // For example "zh" gives Locale("zh"); the languageCode field is not changed here and is
        // read again from preferences the next time onViewCreated runs.
        val myLocale = Locale(localeCode)
        Locale.setDefault(myLocale)

        conf.locale = myLocale
        resources.updateConfiguration(conf, dm)
        editor.putString(Constants.SELECTED_LANGUAGE, localeCode)

        // commit writes at once, so both values are stored before the new activity starts.
        editor.commit()


        // MainActivity is started first, then onBackPressed runs on the host activity.
        startActivity(Intent(activity, MainActivity::class.java))
        activity!!.onBackPressed()
    }

}
