/*
 * Collects a feedback message and a contact from the user and sends them, with device and app
 * details, through ProtocolUtils. The outcome arrives as a message on the handler, which shows a
 * toast. A second button opens a customer-service contact through ProtocolUtils instead. onCreate
 * must run before the handler or sendFeedback is used, because both rely on the edit fields it
 * looks up.
 */
package com.galrizo.old.flashlight.Activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrizo.old.flashlight.R;
import com.galrizo.old.flashlight.util.NetworkUtils;
import com.galrizo.old.flashlight.util.ProtocolUtils;
import com.galrizo.old.flashlight.util.TextLengthWatcher;

/**
 * 设置页：意见反馈与联系客服
 */
public class SettingActivity extends Activity {
    private EditText contentEdit;
    private EditText contactEdit;

    /**
     * The handler is created along with the activity on the main thread, so the no-argument
     * Handler delivers the result to that thread, where views and toasts may be touched.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 130 提交成功，131 提交失败（见 ProtocolUtils.sendFeedback）
            if (msg.what == 130) {
                Toast.makeText(SettingActivity.this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                // Only the message is cleared after a success; the contact stays filled in for the
                // next submission.
                contentEdit.setText("");
            } else if (msg.what == 131) {
                Toast.makeText(SettingActivity.this, R.string.feedback_failure, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        contentEdit = findViewById(R.id.feedback_content);
        contactEdit = findViewById(R.id.feedback_contact);
        TextView counter = findViewById(R.id.feedback_count);
        // The watcher gets the content field, a limit of 300 and the counter view; the contact
        // field gets no such watcher.
        contentEdit.addTextChangedListener(new TextLengthWatcher(this, contentEdit, 300, counter));
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        findViewById(R.id.customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolUtils.openQqContact(SettingActivity.this);
            }
        });
    }

    private void sendFeedback() {
        // This check comes before the parameters are built, so an offline tap reads no device
        // details and leaves the handler unused.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.feedback_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        String params = ProtocolUtils.buildFeedbackParams(contentEdit.getText().toString(),
                contactEdit.getText().toString(), Build.VERSION.RELEASE, getPackageName(), Build.MODEL,
                ProtocolUtils.getSimOperator(this), String.valueOf(ProtocolUtils.getVersionCode(this)),
                ProtocolUtils.getScreenResolution(this), ProtocolUtils.getNetworkType(this));
        ProtocolUtils.sendFeedback(handler, params);
    }
}
