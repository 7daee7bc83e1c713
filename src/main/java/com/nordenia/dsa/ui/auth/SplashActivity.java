package com.nordenia.dsa.ui.auth;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.ProfileService;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVOList;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.ui.authenticator.AnonymousSignupOrLoginTask;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.utils.CacheManager;
import com.nordenia.stencil.lib.ui.util.DialogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Displays app logo and starts the DirectorService before moving on to the next activity
 */
public class SplashActivity extends BaseFragmentActivity implements AnonymousSignupOrLoginTask.DialogListener {

    /**
     * Action intent key to close app
     */
    public static final String CLEAR_STACK_AND_CLOSE_APP = "CLEAR_STACK";

    /**
     * Dialog progress bar.
     */
    private DialogFragment progress;
    /** The start under way or done last; onStart starts none while it still runs. */
    private StartTask startTask;

    /**
     * To get singleton application instance
     */
    @Inject
    private Application application;
    @Inject
    private DirectorService director;


    /******** PERMISSIONS ********/
    private static final int ALL_PERMISSION = 1;
    private static final int STORAGE_PERMISSION = 2;
    private static final int PHONE_STATE_PERMISSION = 3;
    AlertDialog.Builder alertDialogBuilder;
    /******************************/



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stencil__splash);

        // Check for exit app
        String action = getIntent().getAction();
        // Terminates the whole process when started with this action, so nothing after this runs,
        // including the orientation setup and onStart.
        if (action != null && action.equals(CLEAR_STACK_AND_CLOSE_APP)) {
            finish();
            System.exit(0);
        }

        // Tablets are forced to sensor landscape only if the display is not currently portrait,
        // and portrait tablets keep their default orientation. Phones are always locked to
        // portrait.
        if (isTablet()) {
            if (getScreenOrientation() != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Created once per activity instance and shown by StartTask.onPreExecute, which can run
        // from onStart or from onRequestPermissionsResult.
        progress = MyProgressDialogFragment.newInstance(getString(R.string.stencil__stencil_preparing));
    }

    /**
     * Derives orientation from the display's pixel size rather than the configuration. For
     * example, 1080x1920 gives portrait, 1920x1080 gives landscape, and equal sides give square.
     */
    public int getScreenOrientation()
    {
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(getOrient.getWidth()==getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The start sequence runs only once the permissions are held. Otherwise it is started from
        // onRequestPermissionsResult after every requested permission is granted. Coming back
        // while it runs starts it no second time.
        if (!appHasPermissions())
            requestPermissions();
        else if (startTask == null || startTask.getStatus() == AsyncTask.Status.FINISHED)
            (startTask = new StartTask()).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts the DirectorService while showing the progress dialog and, once it has finished,
     * continues to the next activity or shows the start error.
     */
    private class StartTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written by the StartCallback and read in onPostExecute. A callback sets either the error
         * or the success flag, and then sets started.
         */
        private LeapError startedError;
        private boolean startedSuccessful;
        private Boolean started = false;

        @Override
        protected void onPreExecute() {
            showDialogOnTop(progress);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            /**
             * Invoke StartCallback and receive the result
             */
            CacheManager.setRemoveOldFilesFlag(SplashActivity.this);

            director.start(new StartCallback() {

                @Override
                public void startSuccess() {
                    startedSuccessful = true;
                    // The callback may run on another thread. Setting the flag under the lock lets
                    // the polling loop in doInBackground see it.
                    synchronized (started) {
                        started = true;
                    }
                }

                @Override
                public void startFailed(LeapError error) {
                    startedError = error;
                    synchronized (started) {
                        started = true;
                    }
                }
            });
            /**
             * Wait until the started boolean flag is set true, i.e. until start method finishes
             */
            while (true) {
                // Polls every 100 ms. wait() releases the lock so a callback can set the flag
                // meanwhile. There is no overall timeout, so if neither callback fires this
                // background thread never finishes.
                synchronized (started) {
                    if (started) {
                        break;
                    }
                    try {
                        started.wait(100);
                    } catch (InterruptedException e) {
                        // Do nothing, the flag is checked again in the next iteration
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before any navigation or error dialog so it does not stay on top of them.
            dismissDialogOnTop(progress);
            Intent intent = null;
            if (startedSuccessful) {


                if (SplashActivity.this.isTablet()) {

                    Intent intent2 = new Intent();
                    // The action is this app's package name followed by ".STENCIL.LOGIN", e.g.
                    // "a.b" gives "a.b.STENCIL.LOGIN", so it targets an activity declaring that
                    // action.
                    intent2.setAction(SplashActivity.this.getApplicationContext().getPackageName()+".STENCIL.LOGIN");

                    // commit() writes synchronously, so TO_LOAD is stored before the next activity
                    // starts.
                    application.getSharedPreferences("loadResources", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("TO_LOAD", true)
                            .commit();

                    startActivity(intent2);
                }
                else {
                    boolean logedIn = false;
                    try {
                        // Counts as logged in only if at least one local profile email exists. A
                        // LeapException leaves logedIn false, which leads to the first-time or
                        // anonymous path.
                        ProfileService profileService = mobileLibraryManager.getProfileService();
                        SubscriberInfoVOList subscriberInfoVOList = profileService.localProfileEmailList();
                        logedIn = subscriberInfoVOList.size() > 0;
                    } catch (LeapException e) {
                        e.printStackTrace();
                    }

                    String anonymousId = null;
                    // A non-null anonymousId on the last subscriber marks an anonymous session.
                    SubscriberInfoVO lastSubscriber = director.getLastSubscriberLoggedIn();
                    if(lastSubscriber != null) {
                        anonymousId = lastSubscriber.anonymousId;
                    }
                    // Only a stored local profile with no anonymous session goes to LoginActivity,
                    // with TO_LOAD set.
                    if (logedIn && anonymousId == null) {
                        application.getSharedPreferences("loadResources", Context.MODE_PRIVATE)
                                .edit().putBoolean("TO_LOAD", true)
                                .commit();
                        if (intent == null) {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }

                    } else {
                        if (anonymousId != null) {
                            // Anonymous sessions are resumed by AnonymousSignupOrLoginTask on its
                            // own thread, with empty strings for the last two arguments. The
                            // return skips startActivity and finish here, and the task reports its
                            // dialogs through onDialogShow and onDialogDismis.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new AnonymousSignupOrLoginTask(SplashActivity.this, SplashActivity.this, "", "").future());
                            executor.shutdown();
                            return;
                        }

                        Intent intentFirstTimeActivity = new Intent(SplashActivity.this, FirstTimeActivity.class);
                        if (intentFirstTimeActivity != null) {
                            intent = intentFirstTimeActivity;
                        }

                    }
                    startActivity(intent);
                    finish();

                }
                // Removes the splash from the back stack once the tablet or phone route has
                // started.
                finish();
            } else {
                // On failure the splash stays open and shows the error with the title "code -
                // domain".
                String title = startedError.code + " - " + startedError.domain;
                DialogUtil.closeDialog(SplashActivity.this, title, startedError.description).show();
            }
        }
    }

    @Override
    public void onDialogShow(DialogFragment dialog) {
        showDialogOnTop(dialog);
    }

    @Override
    public void onDialogDismis(DialogFragment dialog) {
        dismissDialogOnTop(dialog);
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return null;
    }









    /*                      *** PERMISSIONS WITH DIALOG MESSAGES *** */

    /**
     * This method verifies if all the Permissions needed for the app are granted
     * @return  true if all the permissions are granted
     */
    private boolean appHasPermissions() {
        // Below API 23 permissions are granted at install time, so this stays true and
        // requestPermissions is never reached.
        boolean appHasPermissions = true;
        int storagePermission;
        int readPhoneStatePermission;
        if(Build.VERSION.SDK_INT>=23 ){
            // Check permissions requested in AndroidManifest
            storagePermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            readPhoneStatePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);


            // The result is false if either permission is denied and true only when both are
            // granted.
            if ((storagePermission == PackageManager.PERMISSION_DENIED) &&
                (readPhoneStatePermission == PackageManager.PERMISSION_DENIED)) {
                appHasPermissions = false;
            } else if (storagePermission == PackageManager.PERMISSION_DENIED)
                appHasPermissions = false;
            else if (readPhoneStatePermission == PackageManager.PERMISSION_DENIED)
                appHasPermissions = false;
            else appHasPermissions = true;
        }
        return appHasPermissions;
    }

    /**
     * Ask for the permissions needed for the app. To do that ask to the user in a message dialog, if ask for Permissions
     * If this gets denied, the app is closed, if not, the Permissions needed are requested with the native Permissions system
     */
    private void requestPermissions() {
        if(Build.VERSION.SDK_INT >= 23) {
            // Check if the user has already denied a permission in the past
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                // Permission denied previously, display a message explaining why the permission is required
                TextView msg = new TextView(SplashActivity.this);
                msg.setText(getString(R.string.should_request_permission_message));
                msg.setPadding(50, 50, 50, 50);
                msg.setGravity(Gravity.START);
                msg.setTextSize(20);

                alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                alertDialogBuilder.setView(msg)
                    // Show permissions Dialog
                    .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                showPermissionsDialog();
                            }
                        }
                    )
                    // Exit app if the user click No in 'Important permissions requirement' Dialog
                    .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Close the app
                                System.exit(0);
                            }
                        }
                    );
                alertDialogBuilder.create();
                alertDialogBuilder.show();
            } else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the permission
                // previously and checked "Never ask again".
                // Request a permission that was not granted previously
                showPermissionsDialog();
            }
        }
    }

    /**
     * Show the Permissions needed for the app. To do that, verify what are the permissions not granted and ask to grant them
     * If any of the permissions is granted, those grants are accumulated and the app continues
     */
    private void showPermissionsDialog() {
        int storagePermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_PHONE_STATE);

        // In the else branch at most one permission is denied, so at most one request is issued.
        if (storagePermission == PackageManager.PERMISSION_DENIED &&
            readPhoneStatePermission == PackageManager.PERMISSION_DENIED) {
            requestAllPermissions(); // Ask for both of them
        } else {
            if(storagePermission == PackageManager.PERMISSION_DENIED) {
                requestStoragePermission();  // Ask for storage permissions
            }
            if(readPhoneStatePermission == PackageManager.PERMISSION_DENIED) {
                requestPhoneStatePermission(); // Ask for phone state permission
            }
        }
    }

    /**
     * Request the native Permission system the All needed permissions
     */
    private void requestAllPermissions() {
        if(Build.VERSION.SDK_INT >= 23) {
            // READ_EXTERNAL_STORAGE is requested along with the others even though
            // appHasPermissions does not check it. Denying it still exits, because every result
            // must be granted.
            requestPermissions(new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE},
                ALL_PERMISSION);
        }
    }

    /**
     * Request the native Permission system the Storage write permissions
     */
    private void requestStoragePermission() {
        if(Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_PERMISSION);
        }
    }

    /**
     * Request the native Permission system the Phone State permissions
     */
    private void requestPhoneStatePermission() {
        if(Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] {
                    Manifest.permission.READ_PHONE_STATE},
                    PHONE_STATE_PERMISSION);
        }
    }

    /**
     * Method to handle the user answer from the 3 situations (all permissions, storage permission and phone state permission)
     * @param requestCode   Number related with the requested Permission
     * @param permissions   String representing the Permission (in the Android manifest file)
     * @param grantResults  Result of the user selection
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not examined, so all three requests are handled alike. For example,
        // 3 results with 2 granted gives 2 ≠ 3, and the app exits.
        int countPermissions = 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED)
                countPermissions++;
        }

        // Empty results, as when the request is interrupted, neither start nor exit, and the
        // splash stays as it is.
        if (grantResults.length != 0) {
            boolean allPermissionsAllowed = countPermissions == grantResults.length ? true : false;

            // Check the permission asked and see the result that user selected
            if (allPermissionsAllowed)
                (startTask = new StartTask()).execute();
            else System.exit(0); // If any of the permissions was denied, exit the app
        }
    }
}
