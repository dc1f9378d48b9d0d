/*
 * Puts the privacy agreement in front of the main screen. A stored acceptance opens MainActivity
 * at once; otherwise the ProtocolUtils dialog runs, and its callback opens MainActivity after the
 * user accepts.
 */
package com.galrizo.old.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galrizo.old.flashlight.util.ProtocolUtils;

/**
 * 启动页：首次启动弹出隐私协议，同意后进入 MainActivity
 */
public class StartActivity extends Activity {

    public interface ProtocolCallback {
        void onProtocolAccepted();
    }

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ProtocolUtils.isProtocolAccepted(this)) {
            openMain();
            return;
        }
        ProtocolUtils.showPrivacyDialog(this, handler, new ProtocolCallback() {
            @Override
            public void onProtocolAccepted() {
                openMain();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
