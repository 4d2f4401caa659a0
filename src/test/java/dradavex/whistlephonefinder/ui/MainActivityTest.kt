package dradavex.whistlephonefinder.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: App and the launcher MainActivity from the manifest; the load screen's animation
 * ends and the main screen shows, then the paywall dialog. It writes target/start-screen.png and
 * target/start-paywall.png and prints the texts on them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppTest() {
    /**
     * Hidden views and everything under them give no text. Only TextViews add theirs, and buttons
     * count because they extend TextView. Children are read in child order, so the texts follow
     * the view tree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun picture(root: View, file: String) {
        // The bitmap takes the root's laid-out size. A root with zero width or height makes
        // createBitmap throw IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Quality 100 has no effect for PNG, which is lossless. The file lands relative to the
        // test's working directory.
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startShowsTheMainScreen() {
        val activity = launchMain()
        assertEquals(R.id.nav_main, activity.currentDestination)

        val root = activity.window.decorView
        picture(root, "target/start-screen.png")
        println("Main screen texts: " + texts(root).filter { it.isNotBlank() })

        // An unpaid user is offered the premium a moment after the start.
        val paywall = activity.supportFragmentManager.findFragmentByTag("PaywallDialog") as DialogFragment
        // requireDialog throws if the dialog was never created, so this fails when the paywall
        // fragment exists without its dialog.
        picture(paywall.requireDialog().window!!.decorView, "target/start-paywall.png")
        println("Paywall dialog texts: " + texts(paywall.requireView()).filter { it.isNotBlank() })
    }
}
