/*
 * Serves as the start screen: two buttons open the inbox and group-notification activities, a
 * rectangle banner loads at once, and a full-screen ad loads and then shows itself. The isPause
 * flag is set in onPause and cleared in onResume, and the ad listener reads it, so the
 * interstitial is shown only if loading finishes while this screen is in front. Back opens Exit
 * instead of closing the screen.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import rox.notification.history.R;

public class StartActivity extends Activity {

    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean isPause = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        initFullScreenAd();
        initBannerAd();
        findViewById(R.id.btn_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, ROX_NOTIFICATION_HISTORY_InboxActivity.class));
            }
        });
        findViewById(R.id.btn_group).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, GroupNotificationActivity.class));
            }
        });

    }

    @Override
    public void onBackPressed() {
       // super is not called, so Back never finishes this activity here; leaving goes through
       // Exit.
       startActivity(new Intent(this, Exit.class));
    }

    @Override
    protected void onPause() {
        isPause = true;
        // The interstitial is destroyed without clearing the field and is not reloaded on resume,
        // so onDestroy may call destroy on it again.
        if (interstitialAd != null){
            interstitialAd.destroy();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null){
            interstitialAd.destroy();
        }
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initFullScreenAd(){
        // Built with the application context and the full-screen id from resources; loading starts
        // at the end of this method.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The only callback with a body. Errors and the other events are ignored, and the
                // ad is shown only if it loads while the activity is not paused.
                if (!isPause && interstitialAd != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    private void initBannerAd(){
        // This screen uses a separate id and a 250-high rectangle, added to banner_container;
        // onDestroy releases it.
        adView = new AdView(this, getResources().getString(R.string.facebook_bigbanner_id), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
