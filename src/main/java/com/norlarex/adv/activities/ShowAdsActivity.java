/*
 * Shows one ad full screen as an image file from the app's files directory. The screen also has a
 * close button, a bottom-left label that opens a legal page in the browser, and an optional
 * countdown that closes it. The ad arrives as a parcelable extra, and each onResume cancels its
 * notification, stamps the view date, sets state "3", saves it and queues a SyncAsyncTask. Tapping
 * the image dials the ad's phone if it has one, or otherwise opens its URL, each path setting its
 * own state and syncing, then the screen finishes. Each SyncAsyncTask reports a snapshot of mAd
 * and stores a Notify record when the server reply lacks the success key.
 */
package com.norlarex.adv.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.connection.ServerRequest;
import com.norlarex.adv.connection.Syncronizer;
import com.norlarex.adv.entities.Ad;
import com.norlarex.adv.entities.Notify;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;
import com.norlarex.adv.utils.FormatSupport;
import com.norlarex.adv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowAdsActivity extends Activity implements View.OnClickListener {

    /**
     * Fills the whole layout with FIT_XY, so the image is stretched to the screen whatever its
     * aspect ratio; Picasso loads into it in onResume.
     */
    private ImageView mImgAd;

    private NotificationManager mNotificationManager;

    /**
     * Stays null when the close delay is below 2, which is why onDestroy checks it.
     */
    private CountDownTimer mCountDown;

    /**
     * Reassigned from the current intent on every onResume; onClick and each new SyncAsyncTask
     * read it.
     */
    private Ad mAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundColor(Color.WHITE);

        mImgAd = new ImageView(this);
        final RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImgAd.setLayoutParams(paramsImg);
        mImgAd.setScaleType(ImageView.ScaleType.FIT_XY);
        relativeLayout.addView(mImgAd);

        final ImageView imageClose = new ImageView(this);
        final RelativeLayout.LayoutParams imageCloseLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageCloseLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageCloseLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageCloseLP.setMargins(10, 10, 0, 0);
        imageClose.setLayoutParams(imageCloseLP);
        imageClose.setImageResource(android.R.drawable.ic_notification_clear_all);
        // Converts 38 dp to pixels for the close button, e.g. density 2.0 gives 76 px; the int
        // cast truncates fractions.
        final float scale = getResources().getDisplayMetrics().density;
        final int  dpWidthInPx  = (int) (38 * scale);
        final int  dpHeightInPx = (int) (38 * scale);
        imageClose.getLayoutParams().height = dpHeightInPx;
        imageClose.getLayoutParams().width  = dpWidthInPx;
        relativeLayout.addView(imageClose);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAdsActivity.this.finish();
            }
        });

        final TextView textPower = new TextView(this);
        final RelativeLayout.LayoutParams textPoweredLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textPoweredLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textPoweredLP.setMargins(0, 10, 10, 10);
        textPoweredLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textPower.setLayoutParams(textPoweredLP);
        textPower.setText("   Powered By Acme Ads " + (char)Integer.parseInt("00AE", 16));
        textPower.setTextColor(Color.parseColor("#FFFFFF"));
        textPower.setBackgroundColor(Color.parseColor("#902F2F2F"));
        textPower.setShadowLayer(1.5f, -1, 1, Color.parseColor("#90363636"));
        relativeLayout.addView(textPower);

        textPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The account row is read through the content resolver each tap, and the cursor is
                // closed once Usuario has been built from it.
                Cursor c = getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
                Usuario user = new Usuario(c);
                c.close();
                // The page path joins the application uuid and the user's getAni value.
                String url = "https://sdk.vendor.example/Legales/" + ADVApplication.APPLICATION.getUuid() + "/" + user.getAni();
                Uri url_li = Uri.parse(url);
                browserIntent.setData(url_li);
                ShowAdsActivity.this.startActivity(browserIntent);
            }
        });

        setContentView(relativeLayout);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        mImgAd.setOnClickListener(this);

        // Only a close delay of at least 2 seconds adds the countdown label and timer.
        if (ADVApplication.APPLICATION.getCloseDelay() >= 2) {

            final TextView textCD = new TextView(this);
            final RelativeLayout.LayoutParams textCDLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textCDLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textCDLP.setMargins(10, 20, 0, 10);
            textCDLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textCD.setLayoutParams(textCDLP);
            textCD.setTextColor(Color.parseColor("#FFFFFF"));
            textCD.setBackgroundColor(Color.parseColor("#902F2F2F"));
            textCD.setShadowLayer(1.5f, -1, 1, Color.parseColor("#90363636"));
            relativeLayout.addView(textCD);

            // Delay in seconds times 1000 gives the total in ms, ticking each second; l/1000
            // truncates, so 4999 ms remaining shows 4.
            mCountDown = new CountDownTimer(ADVApplication.APPLICATION.getCloseDelay()*1000, 1000) {
                @Override
                public void onTick(long l) {
                    textCD.setText("  " + l/1000 + "  ");
                }

                @Override
                public void onFinish() {
                    textCD.setText("  0  ");
                    // The timer closes the screen by itself when it runs out.
                    ShowAdsActivity.this.finish();
                }
            }.start();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread each resume so that an intent delivered through onNewIntent shows the new ad.
        mAd = getIntent().getParcelableExtra("ad_extra");
        if (mAd != null) {
            // The ad's id doubles as the notification id, so this removes the notification that
            // led here.
            mNotificationManager.cancel(Integer.valueOf(mAd.getId()));
            DebugIntegration.doLog("Clase: ShowAds, Metodo: onCreate - id: " + mAd.getId());
            // View date is the latin-format date and the time joined by a space.
            mAd.setViewed_date(FormatSupport.getLatinDate() + " " + FormatSupport.getTime());
            mAd.setState("3");

            // The image file is named after the ad id, so it must already be stored under that
            // name in the files directory.
            File file = new File(ShowAdsActivity.this.getFilesDir(), String.valueOf(mAd.getId()));
            Picasso pic = Picasso.with(this);
            pic.setIndicatorsEnabled(DebugIntegration.getDebug());
            pic.load(file).into(mImgAd);

            // Saved before the task is created because the task copies mAd when constructed, so
            // its report carries state "3" and the new view date.
            mAd.update();
            (new SyncAsyncTask()).execute();
        } else {
            // Without an ad extra there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown dies with the screen it closes.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following onResume reads the new ad extra.
        setIntent(intent);
    }

    @Override
    public void onClick(View view) {
        // A phone number takes priority over a URL; state "2" is saved and synced before the
        // dialer opens.
        if (!Utils.isNullOrEmpty(mAd.getPhone())) {
            mAd.setState("2");
            mAd.update();
            (new SyncAsyncTask()).execute();
            // ACTION_DIAL only fills the dialer with the number; the user still places the call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mAd.getPhone()));
            startActivity(dialIntent);
        } else if (!Utils.isNullOrEmpty(mAd.getUrl())) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri url;
                if (!(mAd.getUrl().startsWith("http://") || mAd.getUrl().startsWith("https://"))){
                    url = Uri.parse("http://" + mAd.getUrl().replace("#fechaSync#", ADVApplication.APPLICATION.formatDateQS(ADVApplication.APPLICATION.getLastSyncDate())));
                }else{
                    url = Uri.parse(mAd.getUrl().replace("#fechaSync#", ADVApplication.APPLICATION.formatDateQS(ADVApplication.APPLICATION.getLastSyncDate())));
                }
                browserIntent.setData(url);
                startActivity(browserIntent);

                // Set only after startActivity returns, so a failure to open the browser skips the
                // state change and sync.
                mAd.setState("1");
                mAd.update();
                (new SyncAsyncTask()).execute();
            } catch (Exception e) {
                DebugIntegration.doLog("Clase: ShowAds, Metodo: Browse - Error: " + " ," + e.getMessage());
                ADVApplication.APPLICATION.LogError("ShowAdsActivity", "onCLick", e.getMessage());
            }
        }
        // Runs after either branch, and also when the ad has neither phone nor URL.
        finish();
    }

    /**
     * Reports the ad's state to the server off the UI thread. It reports a copy of mAd taken when
     * it was queued, so a later tap can't change a pending report.
     */
    private class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built in the field initializer, which runs on the UI thread when the task is created, so
         * later changes to the activity's mAd do not reach this report.
         */
        private final Ad mAd = new Ad(ShowAdsActivity.this.mAd.getId(), ShowAdsActivity.this.mAd.getHour(),
                ShowAdsActivity.this.mAd.getUrl(), ShowAdsActivity.this.mAd.getPhone(), ShowAdsActivity.this.mAd.getImage_url(),
                ShowAdsActivity.this.mAd.getViewed_date(), ShowAdsActivity.this.mAd.getState(), ShowAdsActivity.this.mAd.getType());

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread: reads the account row, sends its getAni value with the ad
            // copy, and inspects the returned Bundle.
            Syncronizer sync = new Syncronizer(ADVApplication.APPLICATION);
            Cursor c = ADVApplication.APPLICATION.getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
            Usuario user = new Usuario(c);
            c.close();
            Bundle serverResponse = sync.notify(user.getAni(), mAd);
            // Keep the notification locally when the server did not confirm it
            if (!serverResponse.containsKey(ServerRequest.EXTRA_SERVER_RESPONSE_SUCCESS)) {
                // The local record holds getLastNoti, the ad id and state, the current time and
                // the last sync date, both formatted through the application.
                Notify notification = new Notify(ADVApplication.APPLICATION.getLastNoti(), mAd.getId(), mAd.getState(),
                        ADVApplication.APPLICATION.formatDate(System.currentTimeMillis()), ADVApplication.APPLICATION.formatDate(ADVApplication.APPLICATION.getLastSyncDate()));
                notification.save();
            }
            return null;
        }

    }

}
