package com.melvitix.dunia.activities

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.melvitix.dunia.R

open class MainInterstitial : AppCompatActivity() {

    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ads are set up only when this string resource is exactly "1". Otherwise mInterstitialAd
        // is never assigned, so requestNewInterstitial and showInterstitial must not be called.
        if (resources.getString(R.string.Interstitial_Ads_Visibility) == "1") {
            Call_Interstitial_Initialize()
        } else {
            Log.e("NoAds", "false")
        }
    }

    protected fun Call_Interstitial_Initialize() {
        Log.e("INITIALIZE_ADS", "DONE")
        MobileAds.initialize(this@MainInterstitial) { }
        mInterstitialAd = InterstitialAd(this@MainInterstitial)
        mInterstitialAd.adUnitId = resources.getString(R.string.INTERSTITIAL_AD_UNIT_ID)
        mInterstitialAd.adListener =
            object : AdListener() {
                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code to be executed when an ad request fails.
                }

                // Closing an ad requests the next one, so an ad can be ready for the next
                // showInterstitial call.
                override fun onAdClosed() {
                    // Load the next interstitial.
                    requestNewInterstitial()
                }

            }
        requestNewInterstitial()
    }

    fun requestNewInterstitial() {
        // No request is made while one is in flight or an ad is already waiting, so repeated calls
        // never stack loads.
        if (!mInterstitialAd.isLoading && !mInterstitialAd.isLoaded) {
            val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
            mInterstitialAd.loadAd(adRequest)
        }
    }

    protected fun showInterstitial() {
        // When no ad is ready, this call only starts a load and shows nothing this time.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            requestNewInterstitial()
        }
    }

}
