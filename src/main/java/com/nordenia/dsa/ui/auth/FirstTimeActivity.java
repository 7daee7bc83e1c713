/*
 * Sets up a fullscreen landing screen: it configures the Twitter kit from string resources, wires
 * the buttons and loops a background video. A Twitter signup runs as a chain of callbacks. The
 * login button's success stores the token and secret, requestEmail then fetches the address, and
 * verifyCredentials then fetches the profile. Only after all of that is the signup screen started
 * with name and email extras. The login button depends on onActivityResult forwarding results to
 * it, and the kit is initialised before setContentView inflates that button.
 */
package com.nordenia.dsa.ui.auth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.stencil.util.ScalableVideoView;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.stencil.lib.ui.authenticator.AnonymousSignupOrLoginTask;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Landing screen that offers Twitter signup, plain signup, login, or going on without an account
 * (the anonymous session of AnonymousSignupOrLoginTask, as the splash resumes it). Every path that
 * leaves it starts the next screen and then finishes this one.
 */
public class FirstTimeActivity extends BaseFragmentActivity implements AnonymousSignupOrLoginTask.DialogListener {

    private static final Logger LOG = LoggerFactory
            .getLogger(FirstTimeActivity.class);

	@Inject
	private Application application;

	private String consumerKey = null;
	private String consumerSecret = null;
	/**
	 * Kept as a field so onActivityResult can hand the sign-in result back to this button.
	 */
	private TwitterLoginButton loginButton;
	/**
	 * Kept as a field so onResume can restart playback each time the screen returns.
	 */
	private ScalableVideoView videoView;

    @Inject
    private MobileLibraryManager mobileLibraryManager;

	/**
	 * OnCreate Activity
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);

		// The consumer key and secret come from string resources; Fabric.with registers the
		// Twitter kit under this config for every Twitter call below.
		TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
		Fabric.with(this, new Twitter(authConfig));

		setContentView(R.layout.activity_first_time);

		loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
		loginButton.setText(getString(R.string.stencil__twitter_signup));
		loginButton.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {

				// Reads the session from the session manager rather than from result.data; the
				// token and the user name both come from this active session.
				TwitterSession session = Twitter.getSessionManager().getActiveSession();
				TwitterAuthToken authToken = session.getAuthToken();
				String token = authToken.token;
				String secret = authToken.secret;

				// Credentials are saved before the email request, so they stay stored even if a
				// later step in the chain fails.
				saveTwitterInfo(token, secret);

				obtainEmailTwitter(session.getUserName());
			}

			@Override
			public void failure(TwitterException exception) {
                // Only logs the failure; the user stays on this screen and can pick another
                // option.
                LOG.error("Twitter login", exception);
			}
		});

		Button signupTV = (Button) findViewById(R.id.firsttime_signup);
		signupTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doCreateAccount();
			}
		});

		TextView loginTV = (TextView) findViewById(R.id.firsttime_login);
		loginTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});

		findViewById(R.id.firsttime_anonymous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The activity serves both as the context and as the dialog listener, so the
				// task's dialogs come back through onDialogShow and onDialogDismis.
				new AnonymousSignupOrLoginTask(FirstTimeActivity.this, FirstTimeActivity.this, "", "").execute();
			}
		});

		videoView = (ScalableVideoView) findViewById(R.id.videoView);
		// Builds an android.resource URI from the package name and the raw resource id of the
		// background clip.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bgr_video1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.start();
		// Looping is switched on once the player is prepared, so the clip repeats for as long as
		// the screen is shown.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Pass the activity result to the login button.
		loginButton.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onStart() {
        super.onStart();
        mobileLibraryManager.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default handling finishes the activity, this ends the whole process instead of
		// returning to an earlier screen.
		System.exit(0);
	}

	@Override
	public void onDialogShow(DialogFragment dialog) {
		showDialogOnTop(dialog);
	}

	@Override
	public void onDialogDismis(DialogFragment dialog) {
		dismissDialogOnTop(dialog);
	}

	/**
	 * Second step of the Twitter chain: it asks for the account's email and passes the result to
	 * obtainUserTwitter. A failure is only logged, and the chain stops there.
	 */
	private void obtainEmailTwitter(final String userName) {

		final TwitterSession session = Twitter.getSessionManager().getActiveSession();

		TwitterAuthClient authClient = new TwitterAuthClient();

		authClient.requestEmail(session, new Callback() {

			@Override
			public void success(Result result) {
                // The string form of result.data is what later goes into the EMAIL extra.
                obtainUserTwitter(result.data.toString());
			}

			@Override
			public void failure(TwitterException exception) {
                LOG.error("Twitter Failed in get Mail", exception);
			}
		});
	}

	/**
	 * Last step of the chain: it loads the profile, splits the display name and opens
	 * SignupPersonalActivity with LAST_NAME, FIRST_NAME and EMAIL extras.
	 */
	private void obtainUserTwitter(final String userData) {

		TwitterSession session = Twitter.getSessionManager().getActiveSession();

		Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false, new Callback<User>() {
			@Override
			public void success(Result<User> userResult) {
				User user = userResult.data;
				Bundle bundle = new Bundle();

				// names[0] receives the last word and names[1] the rest; see getNames.
				String[] names = getNames(user.name);

				bundle.putString("LAST_NAME", names[0]);
				bundle.putString("FIRST_NAME", names[1]);
				bundle.putString("EMAIL", userData);

				Intent i = new Intent(FirstTimeActivity.this, SignupPersonalActivity.class);
				i.putExtras(bundle);
				startActivity(i);
				// Finishing here means back from the signup screen does not land on this one.
				finish();

			}

			@Override
			public void failure(TwitterException e) {
			}
		});
	}

	private void doCreateAccount() {
		startActivity(new Intent(this, SignupPersonalActivity.class));
		finish();
	}

	private void doLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Token and secret go into two separate private preference files, under one key each; commit
	 * writes synchronously before returning.
	 */
	private void saveTwitterInfo(final String token, final String secret) {
		try {
			application.getSharedPreferences("twitterSecret", Context.MODE_PRIVATE)
					.edit().putString("TO_SECRET", secret).commit();

			application.getSharedPreferences("twitterToken", Context.MODE_PRIVATE)
					.edit().putString("TO_TOKEN", token).commit();
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Splits on single spaces and puts the last word in slot 0, then appends the remaining words
	 * in slot 1 while walking backwards. For example, "Ana Maria Lopez" gives ["Lopez", "Maria
	 * Ana"], and "Ana Lopez" gives ["Lopez", "Ana"]. A one-word name such as "Ana" fills both
	 * slots with "Ana".
	 */
	private String[] getNames(final String userName) {

		String names[] = userName.split(" ");

		String finalNames[] = new String[2];

		if (names.length == 1) {
			finalNames[0] = names[0];
			finalNames[1] = names[0];
		} else {
			for (int i = names.length - 1; i >= 0; i--) {
				if (i == names.length - 1) {
					finalNames[0] = names[i];
				} else {
					if (finalNames[1] != null) {
						finalNames[1] += " " + names[i];
					} else {
						finalNames[1] = names[i];
					}

				}
			}
		}

		return finalNames;
	}

}
