/*
 * Shows an exit screen with buttons to go back to the folder list, quit, rate the app, open more
 * apps, or open the privacy policy. onCreateView wires the buttons to onClick and starts loading
 * an interstitial ad and a native ad. The native ad is placed into the layout by bindNativeAd once
 * it arrives. Going back, by the back key or the navigate button, runs replaceWithFolders. Every
 * button except exit increments the shared ClickCounter.count, and the navigate button reads that
 * count to decide when to show the interstitial.
 */
package app.player.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.prefs.ClickCounter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.zenlavex.toolbox.R
import helpers.AdsInitializer

class ExitFragment : Fragment(), View.OnClickListener {
    var navigateButton: View? = null
    private var exitButton: View? = null
    private var rateUsButton: View? = null
    private var moreAppsButton: View? = null
    private var privacyPolicyButton: View? = null
    /**
     * Created and loading in onCreateView; onClick dereferences it with !!, so it must be set
     * before any click is handled.
     */
    var interstitialAd: InterstitialAd? = null

    override fun onStart() {
        super.onStart()
        val view = view ?: return
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Reacting only on ACTION_UP handles one back press once; returning true consumes it, so
        // the default back handling does not also run.
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                replaceWithFolders()
                true
            } else false
        }
    }

    private fun replaceWithFolders() {
        val foldersFragment = FoldersFragment()
        // The add is recorded before the back stack is popped, but the transaction is committed
        // only after the pops are requested.
        val transaction = fragmentManager!!.beginTransaction()
        transaction.add(R.id.mainContainer, foldersFragment, "FoldersFragment")
        // downTo 0 is inclusive, so popBackStack is called backStackEntryCount + 1 times; with 2
        // entries it is called 3 times.
        for (i in fragmentManager!!.backStackEntryCount downTo 0) {
            fragmentManager!!.popBackStack()
        }
        transaction.commit()
    }

    private fun bindNativeAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Each asset view must be registered on the ad view before setNativeAd, so the SDK knows
        // which child shows which asset.
        adView.mediaView = adView.findViewById(R.id.nativeMedia)
        adView.headlineView = adView.findViewById(R.id.nativeHeadline)
        adView.advertiserView = adView.findViewById(R.id.nativeAdvertiser)
        adView.iconView = adView.findViewById(R.id.nativeIcon)
        adView.bodyView = adView.findViewById(R.id.nativeBody)
        adView.priceView = adView.findViewById(R.id.nativePrice)
        adView.storeView = adView.findViewById(R.id.nativeStore)
        adView.callToActionView = adView.findViewById(R.id.nativeAction)

        (adView.headlineView as TextView).text = nativeAd.headline
        // Every optional asset below follows one rule: when the ad lacks it, its view is hidden
        // with GONE. Otherwise the view is filled, and the headline is always set.
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
        }
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.GONE
        } else {
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.GONE
        } else {
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        adView.setNativeAd(nativeAd)
    }

    override fun onClick(v: View) {
        val browserIntent: Intent
        val mainActivity = activity
        val appPackage: String
        when (v.id) {
            R.id.navigate -> {
                // Worked count: the first click makes it 1 and navigates directly. The second
                // makes it 2 and shows the ad if loaded, resetting the count to 0. If the ad is
                // not loaded, the count stays at or above 2, so every later click tries the ad
                // again.
                ClickCounter.count++
                if (ClickCounter.count >= 2) {
                    if (interstitialAd!!.isLoaded) {
                        interstitialAd!!.show()
                        ClickCounter.count = 0
                    } else replaceWithFolders()
                    // The listener is attached after show() is called, and navigation on the ad
                    // path happens only when the ad is closed.
                    interstitialAd!!.setAdListener(object : AdListener() {
                        override fun onAdClosed() {
                            replaceWithFolders()
                        }
                    })
                } else replaceWithFolders()
            }
            R.id.exitApp -> mainActivity!!.finish()
            R.id.rateUs -> {
                // The rate, more apps and privacy buttons also raise the count, so they bring the
                // next navigate click closer to the ad threshold.
                ClickCounter.count++
                appPackage = mainActivity!!.packageName.toString()
                // The market: URI opens the store app if one is installed. If no activity handles
                // it, ActivityNotFoundException triggers the web page fallback.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackage")
                        )
                    )
                } catch (ignored: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$appPackage")
                        )
                    )
                }
            }
            R.id.moreApps -> {
                ClickCounter.count++
                browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.more_apps)))
                // No fallback here: if no app can open the configured URL, startActivity throws
                // ActivityNotFoundException.
                startActivity(browserIntent)
            }
            R.id.privacyPolicy -> {
                ClickCounter.count++
                browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.privacy_policy)))
                startActivity(browserIntent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_back, container, false)
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        navigateButton = view.findViewById(R.id.navigate)
        exitButton = view.findViewById(R.id.exitApp)
        rateUsButton = view.findViewById(R.id.rateUs)
        moreAppsButton = view.findViewById(R.id.moreApps)
        privacyPolicyButton = view.findViewById(R.id.privacyPolicy)
        navigateButton!!.setOnClickListener(this)
        exitButton!!.setOnClickListener(this)
        rateUsButton!!.setOnClickListener(this)
        moreAppsButton!!.setOnClickListener(this)
        privacyPolicyButton!!.setOnClickListener(this)
        // The ads are initialized with the activity before either ad object is created below.
        AdsInitializer.initialize(activity)

        // Loading starts as soon as the view is created, so the ad may already be loaded by the
        // second navigate click.
        interstitialAd = InterstitialAd(activity)
        interstitialAd!!.setAdUnitId(
            resources.getString(R.string.interstitial_id)
        )
        val adRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(adRequest)

        val nativeAdUnit = resources.getString(R.string.native_ad)
        val adLoaderBuilder = AdLoader.Builder(activity!!, nativeAdUnit)

        // Inflates and shows the native ad once it has been loaded
        val loadedListener = UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
            val adView = layoutInflater.inflate(R.layout.native_ad_layout, null) as UnifiedNativeAdView
            bindNativeAd(unifiedNativeAd, adView)
            // The container is looked up in this inflated view. Clearing it first means a second
            // loaded ad replaces the first instead of stacking.
            val adContainer = view.findViewById<FrameLayout>(R.id.nativeAd)
            adContainer.removeAllViews()
            adContainer.addView(adView)
        }

        adLoaderBuilder.forUnifiedNativeAd(loadedListener)

        val adLoader = adLoaderBuilder.build()
        // The request is asynchronous; the view is returned at once, and the container stays empty
        // until the listener runs.
        adLoader.loadAd(AdRequest.Builder().build())
        return view
    }
}
