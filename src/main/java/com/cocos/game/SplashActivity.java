package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher and the tap target of push notifications. It shows nothing: it hands its intent's
 * extras (intent_fcm_type, intent_notification_data) and data Uri on to AppActivity, which reads
 * them in checkIntent, and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AppActivity.class);
        Intent source = getIntent();
        if (source != null) {
            Bundle extras = source.getExtras();
            if (extras != null) {
                // The whole bundle is copied, so every extra reaches AppActivity, not only the two
                // that are named.
                intent.putExtras(extras);
            }
            intent.setData(source.getData());
        }
        startActivity(intent);
        // Finished at once, so pressing back in AppActivity does not return here.
        finish();
    }
}
