/*
 * Shows a full-screen web page chosen by the launching intent's action. onCreate passes that
 * action to the view model, which turns it into a WebViewScreenStatus. initUI then observes the
 * status to set the title and load its URL. The close button, the back key and a downward drag all
 * end in onBackPressed, which fades the screen out.
 */
package dradavex.whistlephonefinder.ui.activity.webview

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.futured.hauler.DragDirection
import app.futured.hauler.HaulerView
import app.futured.hauler.OnDragDismissedListener
import dradavex.whistlephonefinder.R
import org.koin.android.viewmodel.ext.android.viewModel

class WebViewActivity : AppCompatActivity() {

    private val webViewViewModel: WebViewActivityViewModel by viewModel()

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )

        setContentView(
            R.layout.activity_web_view
        )

        // The action must be non-null and match the name of a WebViewScreenStatus constant
        // exactly, otherwise `!!` or valueOf throws and the activity fails during creation.
        webViewViewModel.setScreenStatus(
            intent.action!!
        )

        initUI()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Called after super.onBackPressed so the fade replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(
            R.anim.abc_fade_in, R.anim.abc_fade_out
        )
    }

    private fun initUI() {
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            onBackPressed()
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val webView = findViewById<WebView>(R.id.web_view)

        webView.webViewClient = WebViewClient()
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

        // Render priority is set only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        // API 19 and up use a hardware layer, API 11 to 18 a software layer, and older versions
        // keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // Bound to this activity's lifecycle, so the status set in onCreate is delivered once the
        // activity starts.
        webViewViewModel.screenStatus.observe(this) {
            it?.let { screenStatus ->
                screenStatus.title?.let { title ->
                    tvTitle.setText(title)
                }
                // A null title clears the text view instead of leaving the layout's placeholder
                // text.
                screenStatus.title ?: run {
                    tvTitle.text = ""
                }
                webView.loadUrl(screenStatus.loadUrl)
            }
        }

        val haulerView: HaulerView = findViewById(R.id.haulerView)
        haulerView
            .setOnDragDismissedListener(object : OnDragDismissedListener {
                override fun onDismissed(dragDirection: DragDirection) {
                    // Only a downward dismissal closes the screen; other directions do nothing
                    // here.
                    if (dragDirection == DragDirection.DOWN) {
                        onBackPressed()
                    }
                }
            })
    }
}
