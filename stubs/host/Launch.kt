// Stand-in for the Android device that hosts the app, which can't be had here: it starts the server
// stand-in, opens the manifest's launcher activity under Robolectric, doing only the host's part
// that Robolectric skips (creating the manifest's providers), prints the texts on the screen and
// saves a picture of it to target/screen.png. It asserts nothing.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun launch() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.alrarel.com.squareup.picasso")
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.alrarel.firebaseinitprovider")
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        val root = activity.window.decorView
        println("Screen: " + type.simpleName)
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view.hint != null)) {
            println("  " + view.javaClass.simpleName + ": " + (view.text.ifEmpty { "[" + view.hint + "]" }))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

/** Arguments: the server's port (default: a free one) and its data file. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrElse(1) { "stubs/stubserver/data.json" }, args.getOrNull(0)?.toInt() ?: 0)
    System.setProperty("mytradingapp.server", server.url())
    println("Server stand-in: " + server.url())
    val result = JUnitCore.runClasses(Launch::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
