/*
 * Shows a full-screen ad image with the same close button, legal-page label and optional countdown
 * as ShowAdsActivity, but with no ad entity. The image always comes from the file named "0" in the
 * files directory, and the click target comes from the static URL_C2A. There is no notification
 * cancelling, no state change and no server sync; tapping the image opens the URL in a browser and
 * then finishes.
 */
package com.norlarex.adv.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlarex.adv.ADVApplication;
import com.norlarex.adv.entities.Usuario;
import com.norlarex.adv.integration.DebugIntegration;
import com.norlarex.adv.storage.AdvDataContract;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowAdsActivity2 extends Activity implements View.OnClickListener {

    private ImageView mImgAd;

    private NotificationManager mNotificationManager;

    /**
     * Null unless the close delay is at least 2 seconds; onDestroy cancels it only when set.
     */
    private CountDownTimer mCountDown;

    /**
     * Public static fields, so any code in the process can set them; URL_C2A is read at tap time,
     * so a value set after launch still applies.
     */
    public static String URL_IMAGEN = "";
    public static String URL_C2A = "";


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
        // 38 dp in pixels, e.g. density 3.0 gives 114 px; the cast drops fractions.
        final float scale = getResources().getDisplayMetrics().density;
        final int  dpWidthInPx  = (int) (38 * scale);
        final int  dpHeightInPx = (int) (38 * scale);
        imageClose.getLayoutParams().height = dpHeightInPx;
        imageClose.getLayoutParams().width  = dpWidthInPx;
        relativeLayout.addView(imageClose);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAdsActivity2.this.finish();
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
                // Opens the legal page built from the application uuid and the user's getAni
                // value; the cursor is closed right after Usuario reads it.
                Cursor c = getContentResolver().query(AdvDataContract.AccountContract.COLUMNS_URI, null, null, null, null);
                Usuario user = new Usuario(c);
                c.close();
                String url = "https://sdk.vendor.example/Legales/" + ADVApplication.APPLICATION.getUuid() + "/" + user.getAni();
                Uri url_li = Uri.parse(url);
                browserIntent.setData(url_li);
                ShowAdsActivity2.this.startActivity(browserIntent);
            }
        });

        setContentView(relativeLayout);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        mImgAd.setOnClickListener(this);

        // A close delay of at least 2 seconds adds a countdown that finishes the screen on its
        // own.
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

            // Total time is the delay in seconds times 1000 ms with one-second ticks; the label
            // shows remaining ms divided by 1000, truncated.
            mCountDown = new CountDownTimer(ADVApplication.APPLICATION.getCloseDelay()*1000, 1000) {
                @Override
                public void onTick(long l) {
                    textCD.setText("  " + l/1000 + "  ");
                }

                @Override
                public void onFinish() {
                    textCD.setText("  0  ");
                    ShowAdsActivity2.this.finish();
                }
            }.start();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
            // The same fixed file name is loaded on every resume, so replacing that file changes
            // what the next resume shows.
            File file = new File(ShowAdsActivity2.this.getFilesDir(), String.valueOf(0));
        if(file != null){
            Picasso pic = Picasso.with(this);
            pic.setIndicatorsEnabled(DebugIntegration.getDebug());
            pic.load(file).into(mImgAd);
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
        // Keeps getIntent current, although onResume in this class reads no extras.
        setIntent(intent);
    }

    @Override
    public void onClick(View view) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri url;
                if (!(URL_C2A.startsWith("http://") || URL_C2A.startsWith("https://"))){
                    url = Uri.parse("http://" + URL_C2A.replace("#fechaSync#", ADVApplication.APPLICATION.formatDateQS(ADVApplication.APPLICATION.getLastSyncDate())));
                }else{
                    url = Uri.parse(URL_C2A.replace("#fechaSync#", ADVApplication.APPLICATION.formatDateQS(ADVApplication.APPLICATION.getLastSyncDate())));
                }
                browserIntent.setData(url);
                startActivity(browserIntent);

            } catch (Exception e) {
                // Failures are logged to the debug log and the application error log, and the
                // screen still finishes below.
                DebugIntegration.doLog("Clase: ShowAds, Metodo: Browse - Error: " + " ," + e.getMessage());
                ADVApplication.APPLICATION.LogError("ShowAdsActivity2", "onCLick", e.getMessage());
            }
        // Runs whether or not the browser opened, so every tap on the image closes the screen.
        finish();
    }

}
