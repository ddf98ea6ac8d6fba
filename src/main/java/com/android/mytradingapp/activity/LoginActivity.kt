/*
 * Drives the sign-in screen. On creation it applies the saved language, stores the Firebase
 * installation id under the "token" preference, and skips straight to MainActivity when saved
 * credentials show an earlier successful login. The login button checks the fields and the terms
 * box, then getLogin posts the credentials with that token. A successful reply saves the login
 * flag, email, password and server token to the same preferences file that checkLogIn reads on the
 * next launch. The video link fetches a video code into the process-wide Config.YOUTUBE_VIDEO_CODE
 * and opens VideoPlay, and the YouTube listener callbacks read that same value.
 */
package com.android.mytradingapp.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.mytradingapp.api.RestClient
import com.android.mytradingapp.api.UserApi
import com.android.mytradingapp.model.DataModel
import com.android.mytradingapp.model.GetVideoModel
import com.android.mytradingapp.model.LoginModel
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Config
import com.android.mytradingapp.utils.Constants
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.alrarel.R

import java.util.Locale

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Extends YouTubeBaseActivity so the YouTube player view in its layout can be initialized with
 * this activity as the listener; clicks on both the login button and the video link arrive at
 * onClick.
 */
class LoginActivity : YouTubeBaseActivity(), View.OnClickListener, YouTubePlayer.OnInitializedListener {
    /**
     * Opened in onCreate before any other use, and every later !! access relies on that.
     */
    var sharedpreferences: SharedPreferences? = null
    /**
     * Created only when a login request is sent; both getLogin callbacks dismiss it with !!, so
     * they assume onClick set it first.
     */
    var progressDialog: ProgressDialog? = null
    var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    var list: ArrayList<DataModel> = ArrayList()
    /**
     * Holds the installation id read from preferences. "0" is the default when none has been
     * stored yet, and getLogin treats both "0" and an empty string as having no id.
     */
    var token: String? = "0"

    companion object {

        /**
         * Preference keys shared by checkLogIn and getLogin; the login flag is stored as the
         * string "1", not as a boolean.
         */
        var LOGINKEY: String = "loginKey"

        var EMAILKEY: String = "emailKey"

        var PASSKEY: String = "passKey"

        /**
         * Process-wide copies of the last entered or restored credentials, set by both onClick and
         * checkLogIn, so they outlive this activity once it finishes.
         */
        var email: String? = null

        var pass: String? = null

        const val MyPREFERENCES: String = "MyPrefs"

        /**
         * Request code passed to the recovery dialog and matched again in onActivityResult to
         * retry player initialization.
         */
        private val RECOVERY_DIALOG_REQUEST = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedpreferences =
            getSharedPreferences("SwipeTrade_$MyPREFERENCES", Context.MODE_PRIVATE)
        // The locale is applied before setContentView so the inflated layout resolves strings in
        // the saved language; "en" is used when no choice was stored.
        setAppLocale(sharedpreferences!!.getString(Constants.SELECTED_LANGUAGE, "en").toString());
        setContentView(R.layout.activity_login)
        // FirebaseApp is initialized before the installation calls below use it.
        FirebaseApp.initializeApp(this)
        FirebaseInstallations.getInstance().getToken(true)
        // The id arrives asynchronously and is written under "token". A failed task leaves the
        // preference untouched, so readers keep seeing the "0" default. onClick, onPause and
        // onResume reread it because it may be stored after onCreate returns.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(OnCompleteListener<String>(fun(task: Task<String>) {
            if (!task.isSuccessful()) {
                return
            }
            val mToken = task.getResult()
            val editor: SharedPreferences.Editor = sharedpreferences!!.edit()
            editor.putString("token", mToken)
            editor.commit()
        }))

        // The list is read before checkLogIn, which forwards it to MainActivity when a saved login
        // exists.
        if (intent.hasExtra("Data")) {
            list = intent.getSerializableExtra("Data") as ArrayList<DataModel>
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setBackgroundDrawableResource(R.drawable.background4)
        val pwd: EditText = findViewById(R.id.password)
        // Forces the default typeface on the password field whatever the layout sets.
        pwd.typeface = Typeface.DEFAULT
        checkLogIn()

        val login: Button = findViewById(R.id.login)
        login.setOnClickListener(this)
        val play: TextView = findViewById(R.id.video_play)
        play.setOnClickListener(this)
    }

    /**
     * Builds a fresh Configuration carrying only the locale and applies it to this activity's
     * resources. Locale.setDefault also changes the process default that getLogin later compares
     * against "zh", "es" and "ja".
     */
    fun setAppLocale(localeCode: String){
        val locale = Locale(localeCode)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    override fun onPause() {
        try {
            // Refreshes token because the installation id may have been stored after onCreate; any
            // exception is ignored and the previous value stays.
            token = sharedpreferences!!.getString("token", "0")
        } catch (e: Exception) {

        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            token = sharedpreferences!!.getString("token", "0")
        } catch (e: Exception) {

        }
    }

    /**
     * Auto-login needs all three: the flag "1" and a non-empty email and password. A fresh install
     * returns the defaults "0", "" and "", so the screen stays. Only a successful getLogin writes
     * these values.
     */
    fun checkLogIn() {
        var login: String? = sharedpreferences!!.getString(LOGINKEY, "0")
        var email: String? = sharedpreferences!!.getString(EMAILKEY, "")
        var password: String? = sharedpreferences!!.getString(PASSKEY, "")
        if (login == "1" && email != "" && password != "") {
            LoginActivity.email = email
            LoginActivity.pass = password
            val intent: Intent = Intent(this, MainActivity::class.java)
            intent.putExtra("Data", list);
            startActivity(intent)
            finish()
        }
    }

    /**
     * Returns true when CommonUtils.get_date reports "y" for the server date, after showing the
     * version_update closing alert; getLogin then skips saving the login.
     */
    fun checkDate(date_current: String?): Boolean {

        if (CommonUtils.get_date(date_current) == "y") {
            CommonUtils.createClosingAlert(
                this,
                this@LoginActivity,
                resources.getString(R.string.version_update)
            )
            return true
        }

        return false;
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login -> {
                // Read at click time so the request carries the newest id stored by the Firebase
                // listener.
                token = sharedpreferences!!.getString("token", "0")
                email = findViewById<EditText>(R.id.edit_email).text.toString()
                pass = findViewById<EditText>(R.id.password).text.toString()
                // Checks run in order: empty email, empty password, unticked terms box, then
                // connectivity. The first check that fails shows its snackbar and nothing is sent.
                // An empty email and an empty password both show username_validation.
                if (email!!.length == 0) {
                    CommonUtils.getSnackbar(
                        findViewById(R.id.parentMain),
                        resources.getString(R.string.username_validation)
                    )
                } else if (pass!!.length == 0) {
                    CommonUtils.getSnackbar(
                        findViewById(R.id.parentMain),
                        resources.getString(R.string.username_validation)
                    )
                } else if (!findViewById<CheckBox>(R.id.cbTerms).isChecked) {
                    CommonUtils.getSnackbar(
                        findViewById(R.id.parentMain),
                        resources.getString(R.string.acknowledge_validation)
                    )
                } else if (email != "" && pass != "") {
                    if (CommonUtils.isOnline(this)) {
                        // The dialog is kept in the field so getLogin's callbacks can dismiss it.
                        progressDialog = CommonUtils.setProgress(
                            resources.getString(R.string.dialog_alert),
                            this
                        )
                        getLogin(email, pass)
                    } else {
                        CommonUtils.getSnackbar(
                            findViewById(R.id.parentMain),
                            "No Network Available"
                        )
                    }
                } else {
                    CommonUtils.getSnackbar(
                        findViewById(R.id.parentMain),
                        resources.getString(R.string.login_validation)
                    )
                }
            }
            R.id.video_play -> {
                if (CommonUtils.isOnline(this)) {
                    getVideo()
                } else {
                    CommonUtils.getSnackbar(findViewById(R.id.parentMain), "No Network Available")
                }
            }
        }
    }

    /**
     * Posts the credentials, the current token and the platform "Android". Retrofit 1 delivers
     * success and failure on the main thread by default, which is why the callbacks touch views
     * directly.
     */
    fun getLogin(uName: String?, pwrd: String?) {
        val userApi: UserApi = RestClient.get()!!
        userApi.login("YOUR_API_KEY", uName, pwrd, token, "Android", object : Callback<JsonObject> {
            override fun success(jsonObject: JsonObject?, response: Response?) {
                // A null body becomes the string "null", which Gson parses to null; model!! then
                // throws, and the outer catch shows login_invalid.
                var jsonInString: String = jsonObject.toString()
                val type = object : TypeToken<LoginModel>() {

                }.type
                val model: LoginModel? = Gson().fromJson(jsonInString, type)
                try {
                    // error is compared as the string "true" or "false"; any other value falls
                    // through to the final login_invalid branch.
                    if (model!!.error == "true") {
                        // The message variant is chosen by an exact match on the default locale
                        // string set by setAppLocale. A locale with a country part, such as
                        // "zh_CN", matches none of these and gets model.message.
                        if (Locale.getDefault().toString() == "zh") {
                            CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message1)
                        } else if (Locale.getDefault().toString() == "es") {
                            CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message2)
                        } else if (Locale.getDefault().toString() == "ja") {
                            CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message3)
                        } else {
                            CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message)
                        }
                    } else if (model.error == "false") {
                        try {
                            // When checkDate returns true, the alert is shown and nothing is saved
                            // or started, so the user stays on this screen.
                            if (!checkDate(model.date)) {
                                val editor: SharedPreferences.Editor = sharedpreferences!!.edit()
                                editor.putString(LOGINKEY, "1")
                                editor.putString(EMAILKEY, uName)
                                // Overwrites the stored installation id with the server's token,
                                // while the token field still holds the value that was sent with
                                // this request.
                                editor.putString("token", model.myToken)
                                editor.putString(PASSKEY, pwrd)
                                editor.commit()

                                // Decided on the id sent with the request. For example, if the
                                // Firebase listener never stored an id, token is the default "0"
                                // and the user sees the alert before MainActivity opens. In both
                                // cases the login has already been saved.
                                if(token != "" && token != "0") {
                                    val intent: Intent = Intent(
                                        this@LoginActivity,
                                        MainActivity::class.java
                                    )
                                    startActivity(intent)
                                    finish()
                                }else{
                                    var builder: AlertDialog.Builder? = null
                                    // The Material dialog theme needs API 21; older devices use
                                    // the default theme.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder =
                                            AlertDialog.Builder(this@LoginActivity, android.R.style.Theme_Material_Dialog_Alert)
                                    } else {
                                        builder = AlertDialog.Builder(this@LoginActivity)
                                    }

                                    builder.setTitle("Alert")
                                        .setMessage("We are not able to get your phone id. Because of this you will not get notifications. " +
                                                        "Please try ReLogin after restart your phone and reinstall the app for get notifications.")
                                        .setPositiveButton(android.R.string.ok, object :
                                            DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                                dialog?.dismiss()
                                                val intent: Intent = Intent(
                                                    this@LoginActivity,
                                                    MainActivity::class.java
                                                )
                                                this@LoginActivity.startActivity(intent)
                                                finish()
                                            }

                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show()
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            CommonUtils.getSnackbar(
                                findViewById(R.id.parentMain),
                                resources.getString(R.string.login_invalid)
                            )
                        }
                    } else {
                        CommonUtils.getSnackbar(
                            findViewById(R.id.parentMain),
                            resources.getString(R.string.login_invalid)
                        )
                    }
                } catch (e: Throwable) {
                    CommonUtils.getSnackbar(
                        findViewById(R.id.parentMain),
                        resources.getString(R.string.login_invalid)
                    )
                }
                // Sits outside the try, so the dialog is dismissed after every outcome the catch
                // handles.
                progressDialog!!.dismiss()
            }

            override fun failure(error: RetrofitError) {

                try {
                    val type = object : TypeToken<LoginModel>() {

                    }.type
                    // Server error bodies are parsed as LoginModel to reuse its localized
                    // messages. If the body is absent or has another shape, the catch shows "No
                    // Network".
                    val model: LoginModel = Gson().fromJson(error.body.toString(), type)
                    if (Locale.getDefault().toString() == "zh") {
                        CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message1)
                    } else if (Locale.getDefault().toString() == "es") {
                        CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message2)
                    } else if (Locale.getDefault().toString() == "ja") {
                        CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message3)
                    } else {
                        CommonUtils.getSnackbar(findViewById(R.id.parentMain), model.message)
                    }
                } catch (e: Exception) {
                    CommonUtils.getSnackbar(findViewById(R.id.parentMain), "No Network")
                }
                progressDialog!!.dismiss()
            }
        })
    }

    /**
     * Stores the returned code in the process-wide Config before starting VideoPlay; a failed
     * request only shows a snackbar.
     */
    fun getVideo() {
        val userApi: UserApi = RestClient.get()!!
        userApi.getVideo(object : Callback<JsonObject> {
            override fun success(jsonObject: JsonObject, response: Response) {
                val jsonInString: String = jsonObject.toString()
                Log.i("jsonInString", jsonInString)
                val type = object : TypeToken<GetVideoModel>() {

                }.type
                val model: GetVideoModel = Gson().fromJson(jsonInString, type)
                Config.YOUTUBE_VIDEO_CODE = model.code.toString()
                val intent: Intent = Intent(this@LoginActivity, VideoPlay::class.java)
                startActivity(intent)
            }

            override fun failure(error: RetrofitError) {
                CommonUtils.getSnackbar(
                    findViewById(R.id.parentMain),
                    resources.getString(R.string.video_getting_fail)
                )
            }
        })
    }

    /**
     * Recoverable failures show the player library's dialog with RECOVERY_DIALOG_REQUEST, and its
     * result comes back to onActivityResult. Other failures show a toast with the reason inserted
     * into error_player.
     */
    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val error = String.format(getString(R.string.error_player), errorReason.toString())
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }


    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player keeps its video and position, so the video is loaded only on a fresh
        // start; CHROMELESS hides the player controls.
        if (!wasRestored) {
            player.loadVideo(Config.YOUTUBE_VIDEO_CODE)
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this)
        }
    }

    /**
     * YouTubePlayerView is itself a Provider, so the view from the layout is returned directly.
     */
    private fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }
}
