package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import dradavex.whistlephonefinder.R

@Keep
enum class WebViewScreenStatus(val loadUrl: String, val title: Int?) {
    ACTION_TERM_OF_USE("file:///android_res/raw/terms_of_use.html", R.string.PrivacyPolicy_PolicyButton),
    ACTION_PREMIUM_DETAIL("file:///android_res/raw/premium_detail.html", R.string.New_New_Sale_Title)
}
