package rox.notification.history.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import rox.notification.history.R;

/**
 * Asks whether to leave: yes closes the app, including StartActivity under this screen; no
 * returns to it.
 */
public class Exit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
