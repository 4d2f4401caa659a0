/*
 * Builds AdMob ad requests that follow a stored GDPR consent choice, and asks the user for that
 * choice when it is still unknown. updateConsentStatus requests a consent info update for one
 * publisher id. If the result is UNKNOWN, it constructs GDPRForm, whose constructor builds and
 * loads the consent form and shows it once loaded. getAdRequest reads the ConsentInformation
 * singleton's status through getBundleAd, so requests built before the user answers carry no
 * non-personalized flag.
 */
package su.telmetro.admoblib

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.net.MalformedURLException
import java.net.URL

class GDPR {
    companion object {

        fun getAdRequest(context: Context): AdRequest {
            return AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, getBundleAd(context))
                .build()
        }

        fun getBundleAd(context: Context): Bundle {
            val extras = Bundle()
            val consentInformation = ConsentInformation.getInstance(context)
            // Only NON_PERSONALIZED adds the "npa" extra; PERSONALIZED and UNKNOWN both leave the
            // bundle empty.
            if (consentInformation.getConsentStatus() === ConsentStatus.NON_PERSONALIZED) {
                extras.putString("npa", "1")
            }
            return extras
        }

        fun updateConsentStatus(
            activity: Activity, publisherId: String, otherAppUri: String, debug: Boolean = false,
        ) {
            val consentInformation = ConsentInformation.getInstance(activity)
            // Debug mode registers one test device and sets the debug geography to the EEA before
            // the update is requested.
            if (debug) {
                // This is for debugging
                consentInformation.addTestDevice("6E3E5EE4A664E38DE1CB31A0206BB0D8")
                consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA) // set in or not in EEA user(EEA = European Economic Area)
            }
            val publisherIds = arrayOf(publisherId)

            consentInformation.requestConsentInfoUpdate(
                publisherIds,
                object : ConsentInfoUpdateListener {
                    // Only UNKNOWN opens the form; a status already PERSONALIZED or
                    // NON_PERSONALIZED is left as it is.
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                        // User's consent status successfully updated.
                        if (consentStatus === ConsentStatus.UNKNOWN) {
                            GDPRForm(activity, otherAppUri)
                        }
                    }

                    // A failure is only logged, so no form is shown and getBundleAd keeps using
                    // the previously stored status.
                    override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
                        // User's consent status failed to update.
                        if (errorDescription != null) Log.e("GDPR", errorDescription)
                    }
                })
        }
    }

    internal class GDPRForm(
        activity: Activity, otherAppUri: String,
    ) {
        init {
            // form is declared before the listener so onConsentFormLoaded can reach it. build()
            // assigns it before load() starts, so it is set by the time the load callback runs.
            var form: ConsentForm? = null
            var formBuilder: ConsentForm.Builder = ConsentForm.Builder(
                activity,
                getUrlPrivacyPolicy(otherAppUri)
            )
            // Offering both options lets the user pick personalized or non-personalized ads in the
            // form.
            formBuilder.withPersonalizedAdsOption()
            formBuilder.withNonPersonalizedAdsOption()
            formBuilder.withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    form!!.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus, userPrefersAdFree: Boolean?,
                ) {
                    // Consent form was closed.
                    Log.e("GDPR", "Status : " + consentStatus)
                }

                override fun onConsentFormError(errorDescription: String?) {
                    // Consent form error.
                    if (errorDescription != null) Log.e("GDPR", errorDescription)
                }
            })
            form = formBuilder.build()
            form?.load()
        }

        /**
         * A malformed otherAppUri yields null instead of an exception, and that null is passed
         * straight to ConsentForm.Builder.
         */
        private fun getUrlPrivacyPolicy(otherAppUri: String): URL? {
            var privacyUrl: URL? = null
            try {
                privacyUrl = URL(otherAppUri)
            } catch (e: MalformedURLException) {
                Log.e("GDPR", e.message.toString())
            }
            return privacyUrl
        }
    }
}
