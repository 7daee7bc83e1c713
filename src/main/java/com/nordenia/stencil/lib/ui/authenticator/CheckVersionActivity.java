package com.nordenia.stencil.lib.ui.authenticator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.util.DialogUtil;

import org.json.JSONObject;

/**
 * The step between a named login and the main screen: asks the server whether this version of
 * the app may still run. If so it opens the main activity (the MainActivityClass meta-data, else
 * MainActivity); if an update is required, or the check fails, it says so and closes.
 */
public class CheckVersionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_checkversion);
        new CheckVersionTask().execute();
    }

    private class CheckVersionTask extends AsyncTask<Void, Void, String> {

        /**
         * Returns null when the version may run, else the message to show.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                JSONObject reply = CommunicationHubSync.getInstance()
                        .checkVersion(getString(R.string.APPLICATION_CODE), version);
                if (reply != null && reply.optBoolean("UpdateRequired", false)) {
                    String url = reply.optString("Url", "");
                    return getString(R.string.stencil__checkversion_update_required, url);
                }
                return null;
            } catch (LeapException e) {
                return e.description;
            } catch (PackageManager.NameNotFoundException e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (isFinishing()) {
                return;
            }
            if (error == null) {
                Intent intent = loadActivityFromMetadata(CheckVersionActivity.this, "com.nordenia.stencil.MainActivityClass");
                if (intent == null) {
                    intent = new Intent(CheckVersionActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            } else {
                DialogUtil.closeDialog(CheckVersionActivity.this,
                        getString(R.string.stencil__checkversion_title), error).show();
            }
        }
    }
}
