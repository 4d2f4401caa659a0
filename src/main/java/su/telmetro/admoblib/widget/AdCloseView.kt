/*
 * A ConstraintLayout that inflates view_ad_close, holds one AdView inside its FrameLayout
 * container and shows a close icon. Clicks on that icon are caught by the view itself and
 * forwarded to the listener given to setOnClickListener, with this view as the source.
 */
package su.telmetro.admoblib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdView
import su.telmetro.admoblib.R

class AdCloseView : ConstraintLayout, View.OnClickListener {
    private var mClickListener: View.OnClickListener? = null

    private val mAdViewContainer: FrameLayout
    private val mIvCloseAd: ImageView

    /**
     * Every constructor repeats the inflate and lookups because both view fields are vals that
     * each constructor path must assign.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_ad_close, this)
        mAdViewContainer = findViewById(R.id.ad_view_container)
        mIvCloseAd = findViewById(R.id.iv_close_ad)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_ad_close, this)
        mAdViewContainer = findViewById(R.id.ad_view_container)
        mIvCloseAd = findViewById(R.id.iv_close_ad)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_ad_close, this)
        mAdViewContainer = findViewById(R.id.ad_view_container)
        mIvCloseAd = findViewById(R.id.iv_close_ad)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        inflate(context, R.layout.view_ad_close, this)
        mAdViewContainer = findViewById(R.id.ad_view_container)
        mIvCloseAd = findViewById(R.id.iv_close_ad)
    }

    val container: FrameLayout
        get() = mAdViewContainer

    fun setAd(adView: AdView) {
        // Clearing first keeps the container holding a single ad when setAd is called again.
        mAdViewContainer.removeAllViews()
        mAdViewContainer.addView(adView)
    }

    // Only the close icon is clickable; the listener receives this view.
    override fun setOnClickListener(l: View.OnClickListener?) {
        // Passing null leaves the icon wired to this view, but onClick then forwards nothing.
        mIvCloseAd.setOnClickListener(this)
        mClickListener = l
    }

    override fun onClick(v: View?) {
        mClickListener?.onClick(this)
    }
}
