package app.player.fragments

import a.a.a.a.a_2
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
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
import c.d.b.a.a.b_2
import c.d.b.a.a.c_2
import c.d.b.a.a.d_2
import c.d.b.a.a.i
import c.d.b.a.a.q.j
import c.d.b.a.e.a.k82
import c.d.b.a.e.a.m3
import c.d.b.a.e.a.t9
import c.d.b.a.e.a.v3
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.zenlavex.toolbox.R

class ExitFragment : Fragment(), View.OnClickListener {
    var navigateButton: View? = null
    private var exitButton: View? = null
    private var rateUsButton: View? = null
    private var moreAppsButton: View? = null
    private var privacyPolicyButton: View? = null
    var interstitialAd: i? = null

    override fun onStart() {
        super.onStart()
        // onStart can run without an inflated view. In that case no key listener is installed.
        val view = view ?: return
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // The root view only receives key events while it holds focus, which is why it is made
        // focusable and given focus first. Only the release of Back is handled, so the press and
        // the release do not both trigger a replacement.
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                replaceWithFolders()
                true
            } else false
        }
    }

    private fun replaceWithFolders() {
        val foldersFragment = FoldersFragment()
        val transaction = fragmentManager!!.beginTransaction()
        transaction.add(R.id.mainContainer, foldersFragment, "FoldersFragment")
        // Runs backStackEntryCount + 1 times, so an empty back stack still gets one pop. The pops
        // are queued behind the add transaction built above, and that transaction is only
        // committed after the loop.
        for (i in fragmentManager!!.backStackEntryCount downTo 0) {
            fragmentManager!!.popBackStack()
        }
        transaction.commit()
    }

    /**
     * Every view slot is assigned before any content is set, and setNativeAd comes last, after all
     * fields are filled.
     */
    private fun bindNativeAd(nativeAd: j, adView: UnifiedNativeAdView) {
        adView.mediaView = adView.findViewById(R.id.nativeMedia)
        adView.headlineView = adView.findViewById(R.id.nativeHeadline)
        adView.advertiserView = adView.findViewById(R.id.nativeAdvertiser)
        adView.iconView = adView.findViewById(R.id.nativeIcon)
        adView.bodyView = adView.findViewById(R.id.nativeBody)
        adView.priceView = adView.findViewById(R.id.nativePrice)
        adView.storeView = adView.findViewById(R.id.nativeStore)
        adView.callToActionView = adView.findViewById(R.id.nativeAction)

        (adView.headlineView as TextView).text = nativeAd.d()
        // Each optional field that comes back null hides its view rather than showing an empty
        // slot.
        if (nativeAd.a() == null) {
            adView.advertiserView.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.a()
        }

        // Only the icon field is read through the m3 cast. Its drawable is taken from c_4.b.
        if ((nativeAd as m3).c_4 == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.c_4.b)
        }
        if (nativeAd.b() == null) {
            adView.bodyView.visibility = View.GONE
        } else {
            (adView.bodyView as TextView).text = nativeAd.b()
        }
        if (nativeAd.e() == null) {
            adView.priceView.visibility = View.GONE
        } else {
            (adView.priceView as TextView).text = nativeAd.e()
        }
        if (nativeAd.f() == null) {
            adView.storeView.visibility = View.GONE
        } else {
            (adView.storeView as TextView).text = nativeAd.f()
        }
        if (nativeAd.c() == null) {
            adView.callToActionView.visibility = View.GONE
        } else {
            (adView.callToActionView as Button).text = nativeAd.c()
        }

        adView.setNativeAd(nativeAd)
    }

    override fun onClick(v: View) {
        val browserIntent: Intent
        val mainActivity = activity
        val appPackage: String
        when (v.id) {
            R.id.navigate -> {
                // ClickCounter.count is also raised by the rate, more-apps and privacy buttons.
                // Those clicks bring the next interstitial attempt closer.
                ClickCounter.count++
                if (ClickCounter.count >= 2) {
                    val ad = interstitialAd
                    if (ad!!.a()) {
                        interstitialAd!!.a.c()
                        ClickCounter.count = 0
                    } else replaceWithFolders()
                    // This callback also calls replaceWithFolders, so after an ad is shown the
                    // user still reaches the folders screen. It is registered on every attempt,
                    // including when navigation already happened directly.
                    interstitialAd!!.a(object : b_2() {
                        override fun a() {
                            replaceWithFolders()
                        }
                    })
                } else replaceWithFolders()
            }
            R.id.exitApp -> mainActivity!!.finish()
            R.id.rateUs -> {
                ClickCounter.count++
                appPackage = mainActivity!!.packageName.toString()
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
        // The activity is passed to a_2.b before either ad object is created below.
        a_2.b(activity)

        interstitialAd = i(activity)
        interstitialAd!!.a(
            resources.getString(R.string.interstitial_id)
        )
        val builder = d_2.a_2().a()
        // The interstitial's unit id is set before a request is passed to it.
        interstitialAd!!.a.a(builder.a)

        val adContext = activity!!
        val nativeAdUnit = resources.getString(R.string.native_ad)
        // Fails early if adContext is null, before k82.j.b.a receives it.
        c.d.b.a.b.j.i.a(adContext, "context cannot be null")
        val builder1 = k82.j.b.a(adContext, nativeAdUnit, t9())

        // Inflates and shows the native ad once it has been loaded
        val loadedListener = j.a_2 { unifiedNativeAd ->
            val adView = layoutInflater.inflate(R.layout.native_ad_layout, null) as UnifiedNativeAdView
            bindNativeAd(unifiedNativeAd, adView)
            // The inflated view captured from this call is used here, not getView(). The native ad
            // container is emptied first, so repeated loads replace the previous ad rather than
            // stacking.
            val fl = view.findViewById<FrameLayout>(R.id.nativeAd)
            fl.removeAllViews()
            fl.addView(adView)
        }

        try {
            // A RemoteException here is only logged. The loader is still built, but this listener
            // may not be attached.
            builder1.a(v3(loadedListener))
        } catch (e: RemoteException) {
            c.d.b.a.b.j.i.d("Failed to add google native ad listener", e)
        }

        var adLoader: c_2? = null
        try {
            adLoader = c_2(adContext, builder1.P0())
        } catch (e: RemoteException) {
            c.d.b.a.b.j.i.c("Failed to build AdLoader.", e)
        }
        adLoader!!.a(d_2.a_2().a())
        return view
    }
}
