/*
 * Holds the web view screen's status, exposing a read-only LiveData backed by a private mutable
 * one.
 */
package dradavex.whistlephonefinder.ui.activity.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dradavex.whistlephonefinder.application.config.WebViewScreenStatus

class WebViewActivityViewModel : ViewModel() {

    private val _screenStatus = MutableLiveData<WebViewScreenStatus>()
    val screenStatus: LiveData<WebViewScreenStatus> = _screenStatus

    fun setScreenStatus(status: String) {
        // valueOf needs an exact constant name; any other string throws IllegalArgumentException.
        _screenStatus.value = WebViewScreenStatus.valueOf(
            status
        )
    }
}
