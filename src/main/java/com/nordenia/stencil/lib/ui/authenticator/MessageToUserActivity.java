/*
 * Shows a sign-up text, followed by the user's messages once AuthenticatorService delivers them
 * through the ReadMessagesToUserCallback this activity implements. The OK button works from the
 * start, so the user can leave before the messages arrive.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.authenticator.callback.ReadMessagesToUserCallback;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

import java.util.List;

/**
 * Shown after a sign-up: the account is made, plus the messages the platform has for the new user.
 * OK goes on to the login screen.
 */
public class MessageToUserActivity extends BaseFragmentActivity implements ReadMessagesToUserCallback {

    @Inject
    private AuthenticatorService authenticatorService;

    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_message_to_user);
        text = (TextView) findViewById(R.id.stencil__message_to_user_text);
        findViewById(R.id.stencil__message_to_user_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen comes from the LoginClass meta-data when it names one;
                // otherwise an implicit intent is used whose action is the package name plus
                // .STENCIL.LOGIN.
                Intent intent = loadActivityFromMetadata(MessageToUserActivity.this, "com.nordenia.stencil.LoginClass");
                if (intent == null) {
                    intent = new Intent(getPackageName() + ".STENCIL.LOGIN");
                }
                startActivity(intent);
                // Finished so back from the login screen does not return here.
                finish();
            }
        });
        // Requested last, after the text view is found, because the callback writes into it.
        authenticatorService.getMessagesToUser(this);
    }

    @Override
    public void messagesRead(final List<String> messages) {
        // The callback may arrive on another thread, so the text is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder(getString(R.string.stencil__message_to_user_signup));
                // A null list shows only the sign-up text; each message follows after a blank
                // line.
                if (messages != null) {
                    for (String message : messages) {
                        sb.append("\n\n").append(message);
                    }
                }
                text.setText(sb.toString());
            }
        });
    }
}
