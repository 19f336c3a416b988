package com.cysano.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.cysano.common.ad.adapter.BannerViewAdapter;

/**
 * The base of the older screens: a banner slot in the container the screen names. The
 * interstitial hooks are asked by nothing here, so they answer false. Every hook has a default
 * body.
 */
public class BaseActivity extends AppCompatActivity implements BannerViewAdapter.Listener {

    private BannerViewAdapter bannerView;

    /**
     * The banner slot, made on first use in the screen's banner container.
     */
    public BannerViewAdapter getBannerView() {
        if (bannerView == null) {
            bannerView = new BannerViewAdapter(this, getBannerViewContainer(), 0, this);
        }
        return bannerView;
    }

    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    protected boolean shouldAutoPresentInterstitialAd() {
        return false;
    }

    protected boolean shouldShowInterstitialAdWhenApplicationEnterForeground() {
        return false;
    }

    @Override
    public void onAdLoaded(BannerViewAdapter adapter) {
    }

    @Override
    public void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode) {
    }
}
