/*
 * Runs the login screen. On creation it first tries an automatic login for a logged-in profile
 * that remembers its PIN, then sets up Twitter sign-in through Fabric, a dropdown of locally known
 * usernames, and a PIN field whose completion starts a login. The login itself runs in LoginTask
 * off the main thread. On success it queues table-feed subscriptions, sets two preference flags
 * and opens either the change-PIN or the version-check screen; on failure it shows an alert. A
 * Twitter sign-in chains saving the token and secret, an email request and a credentials lookup,
 * then opens the signup screen with name and email extras.
 */
package com.nordenia.dsa.ui.auth;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.feeding.api.FeedingModuleManager;
import com.nordenia.leaplibrary.feeding.api.vo.FeedVOList;
import com.nordenia.leaplibrary.feeding.impl.FeedServiceSync;
import com.nordenia.leaplibrary.virtualtables.VirtualTablesModuleManager;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.callback.StopCallback;
import com.nordenia.stencil.lib.core.executor.Executor;
import com.nordenia.stencil.lib.core.executor.SubscribeToFeedCommand;
import com.nordenia.stencil.lib.core.utils.FeedUtil;
import com.nordenia.stencil.lib.ui.authenticator.AboutActivity;
import com.nordenia.stencil.lib.ui.authenticator.ChangePinActivity;
import com.nordenia.stencil.lib.ui.authenticator.CheckVersionActivity;
import com.nordenia.stencil.lib.ui.authenticator.HelpActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.widget.PinView;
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

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the alert listener so that the IDs passed to MyAlertDialogFragment come back in
 * onPositiveClick, and the click listener so that all four screen buttons share one handler.
 */
public class LoginActivity extends BaseFragmentActivity implements MyAlertDialogFragment.MyAlertDialogFragmentListener, View.OnClickListener {

	@Inject
	private AuthenticatorService authenticatorModule;
	
	@Inject
	private DirectorService director;
	
	@Inject
	private Executor executor;
	
	@Inject
	private MobileLibraryManager mobileLibraryManager;

	@Inject
	private FeedingModuleManager feedingModuleManager;
	@Inject
	private VirtualTablesModuleManager virtualTablesModuleManager;
	

	@Inject
	private Application application;
	
	private static final Logger LOG = LoggerFactory.getLogger(LoginActivity.class);

	private ImageView image;
	private Button createAccountBtn;
	private Button forgotPinBtn;
	private Button aboutBtn;
	private Button helpBtn;
	private PinView pinPinView;
	private AutoCompleteTextView usernameEdit;
	public static final String LOGIN_ACTION_SUFIX = ".STENCIL.LOGIN";
	public static final String ANONYMOUS_LOGIN_PARAM = com.nordenia.stencil.lib.ui.activity.MainActivity.ANONYMOUS_LOGIN_PARAM;
	/**
	 * Filled from the "username" intent extra and used only to prefill the username field.
	 */
	private String buyUsername;

	private ArrayAdapter<String> adapterUsernames;

	/**
	 * Captured when the field is touched, so a later dropdown pick can be compared against what
	 * was shown before.
	 */
	private String previousUsername;
	public static final int WEBVIEW_REQUEST_CODE = 100;

	/**
	 * These alert IDs travel through the dialog and return in onPositiveClick, where only
	 * ALERT_POISON closes the screen.
	 */
	private static final int ALERT_SIMPLE = 1;
	private static final int ALERT_POISON = 2;
	private TwitterLoginButton loginButton;
	private String consumerKey = null;
	private String consumerSecret = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish() inside doLoginAutomatic does not end onCreate, so the setup below still runs
		// even when the activity is already leaving.
		doLoginAutomatic();
		
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);

		TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey,
				consumerSecret);
		// Twitter kit is initialised before setContentView inflates the layout that may contain
		// the TwitterLoginButton.
		Fabric.with(this, new Twitter(authConfig));
		
		setContentView(R.layout.stencil__activity_authenticator_login);
		

		// Registers the virtual tables module with the library manager; checkSubscription later
		// reads subscribed feeds through this module's service.
		mobileLibraryManager.registerModule(virtualTablesModuleManager);
		
		loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
		// The layout may lack the Twitter button, so it is null-checked here and again in
		// onActivityResult.
		if (loginButton != null) {
			loginButton.setText(getString(R.string.stencil__twitter_signup));
			loginButton.setCallback(new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					// Token and secret are read from the session manager's active session rather
					// than from result.data.
					TwitterSession session = Twitter.getSessionManager().getActiveSession();
					TwitterAuthToken authToken = session.getAuthToken();
					String token = authToken.token;
					String secret = authToken.secret;
	                saveTwitterInfo(token, secret); 
					obtainEmailTwitter(session.getUserName());
				}
				
				@Override
				public void failure(TwitterException exception) {
					LOG.error("Twitter login",exception);
				}
			});			
		}

		// isTablet comes from the base activity; tablets are locked to landscape and phones to
		// portrait.
		if (isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.image = (ImageView) findViewById(R.id.stencil__authenticator_login_logo_image);
		this.createAccountBtn = (Button) findViewById(R.id.stencil__authenticator_login_create_account_button);
		this.forgotPinBtn = (Button) findViewById(R.id.stencil__authenticator_login_forgot_button);
		this.aboutBtn = (Button) findViewById(R.id.stencil__authenticator_login_about_button);
		this.helpBtn = (Button) findViewById(R.id.stencil__authenticator_login_help_button);
		this.pinPinView = (PinView) findViewById(R.id.stencil__authenticator_login_pin_edit);
		this.usernameEdit = (AutoCompleteTextView) findViewById(R.id.stencil__authenticator_login_username_edit);

		Intent i = getIntent();
		if (i != null && i.hasExtra("username")) {
			this.buyUsername = i.getStringExtra("username");
		}

		this.createAccountBtn.setOnClickListener(this);
		this.forgotPinBtn.setOnClickListener(this);
		this.aboutBtn.setOnClickListener(this);
		this.helpBtn.setOnClickListener(this);

		if (buyUsername != null) {
			this.usernameEdit.setText(buyUsername);
		}
		// Android applies a minimum threshold of 1, so the touch listener below opens the list
		// explicitly with showDropDown, letting it appear before any typing.
		usernameEdit.setThreshold(0);
		usernameEdit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// adapterUsernames is assigned at the end of onCreate, before any touch can be
					// delivered. Returning false lets the field still handle the touch normally.
					if (adapterUsernames.getCount() > 0) {
						previousUsername = usernameEdit.getText().toString()
								.trim();
						usernameEdit.showDropDown();
					}
				}
				return false;
			}
		});

		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the username field hands focus straight to the PIN entry.
				if (!hasFocus) {
					pinPinView.requestFocus();
				}
			}
		});

		usernameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String clickedUsername = (String) parent
						.getItemAtPosition(position);
				clickedUsername = clickedUsername.trim();
				// Example: if the field held "anna" when touched, picking "anna" keeps the typed
				// PIN, while picking "bob" clears it so the old PIN is not sent for a different
				// user.
				if (!clickedUsername.equals(previousUsername)) {
					pinPinView.clearPin();
				}
			}
		});

		this.pinPinView.setOnFullPinListener(new PinView.OnFullPinListener() {

			@Override
			public void onFullPin(View v, String pin) {
				// Focus moves to the logo so it leaves the PIN entry before the login starts.
				image.requestFocus();
				String username = usernameEdit.getText().toString().trim();
				doLogin(username, pin);
			}
		});

		List<String> userList;
		try {
			// If the local user list cannot be read, an empty list is used, so the dropdown stays
			// empty and the touch handler never opens it.
			userList = authenticatorModule.localUsers();
		} catch (LeapException e) {
			LOG.error("localUser failed", e);
			userList = new ArrayList<String>();
		}
		
		TextView tvVersion = (TextView) findViewById(R.id.textViewVersion);
		if(tvVersion != null){
			PackageInfo pInfo;

			try {
				// Shows the package's versionName in the optional version label; a lookup failure
				// only prints the stack trace and leaves the label unchanged.
				pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				tvVersion.setText(getString(R.string.stencil__myaccount_version, version));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
		}
		
		adapterUsernames = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, userList);

		usernameEdit.setAdapter(adapterUsernames);

		usernameEdit.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Twitter
		if (loginButton != null) {
			// Forwards activity results so the TwitterLoginButton can finish its auth flow and
			// fire the callback set in onCreate.
			loginButton.onActivityResult(requestCode, resultCode, data);
		}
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
		// The process exits only when the director reports a successful stop; on failure nothing
		// happens and the activity stays open.
		director.stop(new StopCallback() {
			@Override
			public void stopSucessful() {
				System.exit(0);
			}
			
			@Override
			public void stopFailed(LeapError error) {
			}
		});
	
	}
	
	@Override
	public void onClick(View v) {
		// Routes by view identity against the four button fields set in onCreate.
		if (v.equals(this.createAccountBtn)) {
			doCreateAccount();
		} else if (v.equals(this.forgotPinBtn)) {
			doForgotPin();
		} else if (v.equals(this.aboutBtn)) {
			Intent i = new Intent(LoginActivity.this, AboutActivity.class);
			startActivity(i);
		} else if (v.equals(this.helpBtn)) {
			Intent i = new Intent(LoginActivity.this, HelpActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Takes username and PIN as its two string parameters. The Boolean result is the login call's
	 * answer to whether the PIN must be changed, or null when the call threw.
	 */
	private class LoginTask extends AsyncTask<String, Void, Boolean> {

		private DialogFragment progress;
		private LeapException exception;

		@Override
		protected void onPreExecute() {
			// The progress dialog is dismissed only on the failure path; on success the activity
			// finishes instead.
			progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__authenticator_progress_login));
			showDialogOnTop(progress);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String username = params[0];
			String pin = params[1];
			Boolean result;
			try {
				result = authenticatorModule.login(username, pin);
			} catch (LeapException e) {
				this.exception = e;
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean changePin) {
			// The stored exception, not the result, decides which path is taken.
			if(exception == null) {
				// Each feed name is the configured prefix plus a suffix; for example, a prefix of
				// "APP" gives "APP_States", which checkSubscription turns into a feed id.
				String configFeedPrefix = application.getString(R.string.FEED_PREFIX);
				checkSubscription(configFeedPrefix + "_MalaysiaBanks");
				checkSubscription(configFeedPrefix + "_States");
				checkSubscription(configFeedPrefix + "_Cities");
				checkSubscription(configFeedPrefix + "_ZIP");
				
				// Writes two flags to separate preference files so other screens can read them
				// after login: downloads are no longer paused, and a Twitter login is marked
				// pending.
				application.getSharedPreferences("pasuseDownload", 0).edit().putBoolean("TO_PAUSE", false).commit(); 
				application.getSharedPreferences("twitterLogin", 0).edit().putBoolean("TO_LOGIN_TWITTER", true).commit();
				// A true result sends the user to change the PIN first; otherwise the version
				// check screen follows.
				if (changePin) {
					Intent intent = new Intent(LoginActivity.this, ChangePinActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LoginActivity.this, CheckVersionActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				// The progress dialog is removed before the alert is shown, and the PIN is cleared
				// so the user can retry.
				dismissDialogOnTop(progress);
				DialogFragment dialog;
				// Only this domain and code pair gets the poison-pill text, and its OK closes the
				// screen; every other failure shows the library's own description.
				if (exception.domain.equals("LeapMobileLibrary") && exception.code == 367) {
					dialog = MyAlertDialogFragment.newInstance(ALERT_POISON, getString(R.string.stencil__dialog_Error),
							getString(R.string.stencil__authenticator_login_poison_pill),
							getString(android.R.string.ok), null);
				} else {
					dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE, getString(R.string.stencil__dialog_Error),
							exception.description, getString(android.R.string.ok), null);
				}
				showDialogOnTop(dialog);
				pinPinView.clearPin();
			}
		}

	}

	@Override
	public void onPositiveClick(int alertID) {
		// A simple error alert only closes the dialog; the poison alert also ends this activity.
		if (alertID == ALERT_POISON) {
			finish();
		}
	}

	@Override
	public void onNegativeClick(int alertID) {
	}

	/**
	 * Finishing here means pressing back on the next screen does not return to this login screen.
	 */
	private void doForgotPin() {
		Intent i = new Intent(LoginActivity.this, ForgotPinActivity.class);
		startActivity(i);
		finish();
	}

	private void doCreateAccount() {
		Intent i = new Intent(LoginActivity.this, SignupPersonalActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * When LOGIN_FIELD is "firstPartOfEmail", users type only the part before the domain. "anna"
	 * becomes "anna" plus LOGIN_EMAILSUFIX, and any entry containing "@" is rejected with an alert
	 * and a cleared PIN. With any other setting, the username is sent as typed.
	 */
	public void doLogin(String username, String pin) {
		LOG.debug("{}", username);
		if (application.getString(R.string.LOGIN_FIELD).equals("firstPartOfEmail")) {
			if (username.indexOf("@") == -1) {
				String loginEmailSufix = application.getString(R.string.LOGIN_EMAILSUFIX);
				username = username.concat(loginEmailSufix);
				new LoginTask().execute(username, pin);
			} else {
				DialogFragment dialog = MyAlertDialogFragment.newInstance(ALERT_SIMPLE,
						getString(R.string.stencil__dialog_Error),
						getString(R.string.stencil__authenticator_error),
						getString(android.R.string.ok), null);

				showDialogOnTop(dialog);
				pinPinView.clearPin();
			}
		} else {
			new LoginTask().execute(username, pin);
		}
	}

	@Override
	public DrawerLayout getDrawerLayout() {
		// this activity has no drawer menu
		return null;
	}
	
	/**
	 * Re-reads the subscribed table feeds on every call. If that read fails, an empty list is
	 * used, so the feed counts as unsubscribed and a subscription is queued anyway.
	 */
	public void checkSubscription(String feedName) {
		FeedVOList subscribedTableFeedList;
		try {
			subscribedTableFeedList = virtualTablesModuleManager.getVirtualTablesService()
					.retrieveSubscribedTableFeeds();
		} catch (LeapException e) {
			subscribedTableFeedList = new FeedVOList();
		}

		String feedId = FeedUtil.name2Id(feedName);
		if (!FeedUtil.isFeedIdSubscribed(feedId, subscribedTableFeedList)) {
			subscribeToFeed(feedId, "Table");
		}
	}

	/**
	 * The subscription is not run here; it is added as a "Table" feed command to the shared
	 * executor, which runs it later.
	 */
	private void subscribeToFeed(String feedId, String feedType) {
		FeedServiceSync feedServiceSync = feedingModuleManager.getFeedService();
		SubscribeToFeedCommand subscribeCmd = new SubscribeToFeedCommand(feedServiceSync, feedId, feedType);
		executor.add(subscribeCmd);
		
	}

	/**
	 * Secret and token go into two separate preference files, under TO_SECRET and TO_TOKEN.
	 */
	private void saveTwitterInfo(String oauthToken, String oauthSecret) {
		try {
			application.getSharedPreferences("twitterSecret", 0).edit().putString("TO_SECRET", oauthSecret).commit(); 
			application.getSharedPreferences("twitterToken", 0).edit().putString("TO_TOKEN", oauthToken).commit(); 
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}  
	}
	
	private void obtainEmailTwitter(final String userName) {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        TwitterAuthClient authClient = new TwitterAuthClient();
        // The string form of result.data is passed on as the user's email.
        authClient.requestEmail(session, new Callback() {
            @Override
            public void success(Result result) {
            	obtainUserTwitter(result.data.toString());
            }

            @Override
            public void failure(TwitterException exception) {
				LOG.error("Twitter Failed in get Mail",exception);                
            }
        });
	}
	
	private void obtainUserTwitter(final String userData) {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        // On success, the account's display name is split and sent with the email to the signup
        // screen, and this activity finishes. A failure is silently ignored, leaving the user on
        // the login screen.
        Twitter.getApiClient(session).getAccountService()
                .verifyCredentials(true, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        User user = userResult.data;
                        Bundle b = new Bundle();
                        
                        String[] names = getNames(user.name);
                        // getNames returns the last name first and the given names second.
                        b.putString("LAST_NAME", names[0]);
                        b.putString("FIRST_NAME", names[1]);
                        b.putString("EMAIL",userData);

        				Intent signUpIntent = new Intent(LoginActivity.this, SignupPersonalActivity.class);
        				signUpIntent.putExtras(b);
        				startActivity(signUpIntent);
        				finish();
                    }

                    @Override
                    public void failure(TwitterException e) {}
                });	
	}
	
	/**
	 * Splits on single spaces. A one-token name fills both slots, so "Ana" gives ["Ana", "Ana"]
	 * and an empty name gives two empty strings. Otherwise the final token becomes names[0] and
	 * the remaining tokens are joined into names[1]; for example, "Ana Lopez" gives ["Lopez",
	 * "Ana"].
	 */
	private String[] getNames(String userName) {
		String[] tokens = userName.split(" ");
		String[] names = new String[] {null, null};
		
		if (tokens.length == 1) {
			names[0] = tokens[0];
			names[1] = tokens[0];
		} else {
			for(int i = tokens.length - 1; i >= 0 ; i--) {
				if (i == tokens.length - 1)
					names[0] = tokens[i];
				else
					if(names[1]!= null)
						names[1] = names[1] + " " + tokens[i];
					else
						names[1] = tokens[i];
			}
		}
		
		return names;
	}
	
	/**
	 * Skips the PIN only when the profile service reports a logged-in profile with rememberPin
	 * set. It then notifies the authenticator and jumps to the version check screen. Any
	 * LeapException is printed, and the normal login screen is built.
	 */
	private void doLoginAutomatic() {
		try {
			boolean isLogged = this.mobileLibraryManager.getProfileService().isLogged();
			if(isLogged) {
				boolean rememberPin = this.mobileLibraryManager.getProfileService().getCurrentProfile().rememberPin;
				if(rememberPin) {
					authenticatorModule.notifyLoginAutomatic();
					Intent i = new Intent(LoginActivity.this, CheckVersionActivity.class);
			        startActivity(i);
			        finish();
				}
			}
		} catch (LeapException e1) {
			e1.printStackTrace();
		}
	}
}
