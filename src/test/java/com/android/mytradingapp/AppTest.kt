package com.android.mytradingapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.android.mytradingapp.model.MainData.Datum
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.TimeZone

/** Starts the server stand-in for each test and does the host's part: the manifest's providers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    var failing: HttpServer? = null
    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("SwipeTrade_MyPrefs", 0)

    @Before
    fun startHost() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server = StubServer("stubs/stubserver/data.json", 0)
        System.setProperty("mytradingapp.server", server.url())
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.alrarel.com.squareup.picasso")
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.alrarel.firebaseinitprovider")
    }

    @After
    fun stopHost() {
        server.stop()
        failing?.stop(0)
    }

    /** Points the app at a server that fails every call with 503 and a Spanish message naming the call. */
    fun failEveryCall() {
        failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { x ->
                val body = """{"error":"true","message2":"Falló ${x.requestURI.path}"}""".toByteArray()
                x.sendResponseHeaders(503, body.size.toLong())
                x.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("mytradingapp.server", "http://127.0.0.1:" + failing!!.address.port)
    }

    /** Serves a changed copy of the data file instead. */
    fun serve(change: (String) -> String) {
        val file = File.createTempFile("data", ".json")
        file.writeText(change(File("stubs/stubserver/data.json").readText()))
        server.stop()
        server = StubServer(file.path, 0)
        System.setProperty("mytradingapp.server", server.url())
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    fun idle(condition: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /** An idea of the data file, as the server sends it. */
    fun idea(id: String): Datum = Gson().fromJson(
        JsonParser.parseString(File("stubs/stubserver/data.json").readText()).asJsonObject["ideas"].asJsonArray
            .first { it.asJsonObject["id"].asString == id }, Datum::class.java)

    fun signIn(email: String = "trader@example.com", password: String = "swipe123") {
        prefs.edit().putString("loginKey", "1").putString("emailKey", email).putString("passKey", password).commit()
    }

    fun nextStarted(activity: Activity): Intent? {
        var intent: Intent? = null
        idle { shadowOf(activity).nextStartedActivity.also { intent = it } != null }
        return intent
    }

    /** The texts of the visible TextViews below view, the snackbar's included. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun shows(activity: Activity, text: String): Boolean {
        idle { texts(activity.window.decorView).contains(text) }
        return texts(activity.window.decorView).contains(text)
    }
}
