/*
 * Shares a link post to Facebook after logging the user in with publish permission. When the
 * fragment is created with arguments, onViewCreated reads the title, description, image and link,
 * hides the button and starts the login at once; without arguments the button starts it. The login
 * result comes back through onActivityResult, which hands it to the callback manager. Success
 * publishes the link content and shows a confirmation dialog; in auto mode a cancel, an error or
 * confirming the dialog pops the back stack.
 */
package com.nordenia.stencil.lib.ui.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;

import java.util.Arrays;
import java.util.List;

public class SharedFacebookFragment extends BaseFragment implements MyAlertDialogFragment.MyAlertDialogFragmentListener {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE_URL = "image_url";
    private static final String ARG_LINK_URI = "uri";
    /**
     * Dialog id given to the alert dialog, so onPositiveClick can tell the share confirmation
     * apart.
     */
    private static final int ALERT_SHARED = 1;
    /**
     * Set only when arguments were supplied; it then makes cancel, error or the confirmation's OK
     * pop the back stack so the fragment closes itself.
     */
    private boolean autoCloseFragment = false;

    private String mTitle, mDescription;
    private Uri mUriImage;
    private Uri mUriLink;

    private CallbackManager callbackManager;
    private List<String> permissionNeeds;
    private LoginManager manager;


    public static SharedFacebookFragment createInstance() {

        SharedFacebookFragment shareFragment = new SharedFacebookFragment();

        return shareFragment;
    }

    /**
     * The values go into the arguments bundle, so they survive recreation; a non-null bundle is
     * also what onViewCreated treats as the signal to share automatically.
     */
    public static SharedFacebookFragment createInstance(String title, String description, Uri imageURL, Uri link) {

        SharedFacebookFragment shareFragment = new SharedFacebookFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putParcelable(ARG_IMAGE_URL, imageURL);
        args.putParcelable(ARG_LINK_URI, link);

        shareFragment.setArguments(args);



        return shareFragment;
    }

    public SharedFacebookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.stencil__fragment_shared_facebook, container, false);
        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final android.content.Context context = getActivity();
        // The SDK is initialized with the hosting activity before the callback and login managers
        // below are created.
        FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();

        // The only permission asked for at login.
        permissionNeeds = Arrays.asList("publish_actions");
        manager = LoginManager.getInstance();
        Button facebookBtn = (Button) view.findViewById(R.id.stencil__shared_facebook_button);
        facebookBtn.setOnClickListener(publishListener);

        Bundle args = getArguments();
        if(args != null){
            facebookBtn.setVisibility(View.GONE);
            autoCloseFragment = true;
            mTitle = args.getString(ARG_TITLE);
            mDescription = args.getString(ARG_DESCRIPTION);
            mUriImage = args.getParcelable(ARG_IMAGE_URL);
            mUriLink = args.getParcelable(ARG_LINK_URI);
            // A null view is fine because the listener never reads its argument; this starts the
            // login without a tap.
            publishListener.onClick(null);
        }
    }

    private View.OnClickListener publishListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The login is started from this fragment, so its result arrives in this fragment's
            // onActivityResult and reaches the callback registered just below. Each run registers
            // a new callback on the same manager.
            manager.logInWithPublishPermissions(SharedFacebookFragment.this, permissionNeeds);
            manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    publishImage();
                }

                @Override
                public void onCancel() {
                    System.out.println("onCancel");
                    if(autoCloseFragment){
                        // In auto mode, backing out of the login also removes this fragment.
                        getFragmentManager().popBackStack();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    System.out.println("onError");
                    if(autoCloseFragment){
                        getFragmentManager().popBackStack();
                    }
                }
            });

        }
    };

    /**
     * Builds the link content from the fields filled in onViewCreated and posts it with a null
     * callback. The confirmation dialog is shown straight after the call, without waiting for a
     * share result.
     */
    private void publishImage() {

        ShareLinkContent contentURL = new ShareLinkContent.Builder()
                .setContentTitle(mTitle)
                .setImageUrl(mUriImage)
                .setContentUrl(mUriLink)
                .setContentDescription(mDescription)
                .build();

        ShareApi.share(contentURL, null);

        DialogFragment dialog = MyAlertDialogFragment.newInstance(this, SharedFacebookFragment.ALERT_SHARED,
                null, getString(R.string.stencil_shared_facebook),
                getString(android.R.string.ok), null);
        // BaseFragment decides here whether the dialog commit needs to allow state loss.
        showDialogOnTop(dialog);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Without this forward the registered FacebookCallback never receives onSuccess, onCancel
        // or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPositiveClick(int id) {
        // Only the share confirmation closes the fragment, and only in auto mode.
        if(id == SharedFacebookFragment.ALERT_SHARED && autoCloseFragment) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNegativeClick(int id) {

    }
}
