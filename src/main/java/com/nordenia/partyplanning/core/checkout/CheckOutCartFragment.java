/*
 * Runs a multi-step checkout wizard inside one fragment, keeping a 1-based step number that drives
 * both the progress view and which step fragment is shown. CheckOutNavigationManager supplies each
 * step fragment and carries the order JSON between steps, while CartUtils saves that JSON per cart
 * id so a reopened cart resumes with its last data. The action bar's right button validates and
 * advances, and its left button and the activity's back key both go through OnBackStack. Steps
 * that need address checks send an asynchronous request and continue only from onResponse. Leaving
 * step 1, finishing payment or pausing pops this fragment off the back stack.
 */
package com.nordenia.partyplanning.core.checkout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordenia.networkbuilder.ui.tasks.MessengerTask;
import com.nordenia.networkbuilder.ui.tasks.TaskListener;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.responses.VerifyAddressesResponse;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.ProgressView;

import java.util.List;

public class CheckOutCartFragment extends BaseFragment implements TaskListener {

    /**
     * Argument and intent keys; EXTRA_CHECKOUT lives on the activity's intent and records whether
     * the screen was landscape when checkout opened.
     */
    public static final String EXTRA_DATA = "extraData";
    public static final String EXTRA_BAR = "extraBar";
    public static final String EXTRA_CHECKOUT = "checkOut";
    public static final String EXTRA_FROM_CATALOG = "extraFromCatalog";

    private CheckOutNavigationManager mCheckOutNavigationManager;
    private ProgressView mCheckOutProgress;
    private CartUtils mCartUtils;
    private CheckOutPojo mDataCart;
    private MainActivity mParentActivity;

	/**
	 * The bundle must not be null and must hold EXTRA_DATA as JSON with a cartId, because
	 * onViewCreated and onActivityCreated read the arguments without a null check.
	 */
	public static CheckOutCartFragment newInstance(Bundle extras){
        CheckOutCartFragment f = new CheckOutCartFragment();
        f.setArguments(extras);
		return f;
	}

    /**
     * Current step, starting at 1; step n is shown by the manager's fragment at index n-1.
     */
    private int mCurrentPosition = 1;
    private boolean showActionBar = true;
    /**
     * Set once the manager reports the current step as the last one; while true, Next no longer
     * increments the step and the button reads Finish.
     */
    private boolean isLastFragment = false;
    private BaseFragmentCheckOut currentFragment = null;
    private boolean isFromCatalog = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_check_out_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCheckOutProgress = (ProgressView) view.findViewById(R.id.check_out_progress);
        mCheckOutProgress.setProgress(mCurrentPosition);
        if (getArguments().containsKey(EXTRA_BAR)) {
            showActionBar = getArguments().getBoolean(EXTRA_BAR);
        }
        mCartUtils = new CartUtils(getActivity());
        showActionBar(true);
        // The orientation is recorded before it is locked below, so OnBackStack can restore
        // landscape when leaving.
        getActivity().getIntent().putExtra(EXTRA_CHECKOUT, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getActivity() instanceof MainActivity){
            mParentActivity = (MainActivity) getActivity();
        }
        // The activity's back key is routed here while checkout is open; it is cleared again in
        // onStop and when leaving from step 1.
        if(mParentActivity != null){
            mParentActivity.setOnBackPressedListener(new BaseBackPressedListener(getActivity()));
        }
    }

    /**
     * Goes back one step, or leaves checkout when already at step 1. For example, at step 3 the
     * current step's JSON is saved if non-empty, the step becomes 2, the left button reads Back,
     * and the fragment at index 1 replaces the current one.
     */
    public void OnBackStack(){

        // The landscape restore runs once, on leaving checkout from step 1. The flag is cleared
        // right away, so later back presses leave orientation alone.
        boolean checkout = getActivity().getIntent().getExtras().getBoolean(EXTRA_CHECKOUT, false);
        if (checkout && mCurrentPosition <= 1) {
            getActivity().getIntent().putExtra(EXTRA_CHECKOUT, false);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Cleared so the Next button shows Next again and can advance after stepping back from the
        // last step.
        isLastFragment = false;
        if(mCurrentPosition > 1){
            if(currentFragment != null){
                String jsonData = currentFragment.getJsonData();
                // An empty string leaves the manager's stored JSON as it was.
                if(!jsonData.isEmpty()){
                    mCheckOutNavigationManager.setJsonData(jsonData);
                }
            }

            mCurrentPosition--;
            // setJsonData must come before setProgress, because setProgress loads the step
            // fragment from the manager's current JSON.
            setBackMenu();
            setProgress();
            setNextMenu(false);
        }else if(mCurrentPosition <= 1){
            showActionBar(false);
            if(getFragmentManager() != null) getFragmentManager().popBackStack();
            if (mParentActivity != null){
                mParentActivity.setOnBackPressedListener(null);
            }
        }

    }

    /**
     * Hands the manager's JSON and the catalog flag to the step fragment at mCurrentPosition-1,
     * and saves the JSON under the parsed cartId so onActivityCreated can reload it next time. The
     * payment-finished listener hides the action bar and pops this checkout off the back stack.
     */
    private void setFragment(){
        Bundle extras = new Bundle();
        Fragment fragment = mCheckOutNavigationManager.getFragmentPosition(mCurrentPosition-1);
        String jsonData = mCheckOutNavigationManager.getJsonData();
        extras.putString(EXTRA_DATA, jsonData);
        if(jsonData != null){
            mDataCart = gson.fromJson(jsonData, CheckOutPojo.class);
            mCartUtils.updateExtraData(mDataCart.cartId,jsonData);
        }
        extras.putBoolean(EXTRA_FROM_CATALOG, isFromCatalog);
        // Every fragment the manager returns must be a BaseFragmentCheckOut, or this cast throws
        // ClassCastException.
        currentFragment = (BaseFragmentCheckOut) fragment;
        // Set the argument for the fragment
        fragment.setArguments(extras);
        // Add the fragment to the position that holds our fragments
        getFragmentManager().beginTransaction().replace(R.id.stencil_frame_check_out, fragment).commit();
        currentFragment.setOnFinishPaymentListener(new BaseFragmentCheckOut.OnFinishPaymentListener() {
            @Override
            public void onFinishPayment(String status) {
                showActionBar(false);
                if(getFragmentManager() != null){getFragmentManager().popBackStack(); }
            }
        });
    }
    /**
     * The left button reads Back beyond step 1 and Cancel at step 1; a NullPointerException while
     * finding the views hides the action bar instead of crashing.
     */
    private void setBackMenu() {
        try{
            ActionBar actionBar = getActivity().getActionBar();
            if(actionBar != null){

                View view = actionBar.getCustomView();
                if(view != null){
                    Button btnBack = (Button) view.findViewById(R.id.actionbar_left);
                    if(mCurrentPosition > 1){
                        btnBack.setText(getString(R.string.stencil__back));
                    }else{
                        btnBack.setText(getString(R.string.stencil__cancel));
                    }
                }
            }
        }catch(NullPointerException e){
            e.printStackTrace();
            showActionBar(false);
        }

    }
    /**
     * Uses only its parameter, which shadows the field of the same name, to choose Finish or Next.
     */
    private void setNextMenu(boolean isLastFragment){

        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null){
            View view = actionBar.getCustomView();
            if(view != null){
                Button btnNext = (Button) view.findViewById(R.id.actionbar_right);
                if(isLastFragment){
                    btnNext.setText(getString(R.string.stencil__finish));
                }else{
                    btnNext.setText(getString(R.string.stencil__next));
                }
            }
        }
    }

    /**
     * Every step change ends here: the progress view is redrawn for the new step, then the
     * matching fragment is loaded.
     */
    private void setProgress(){
        mCheckOutProgress.setProgress(mCurrentPosition);
        mCheckOutProgress.invalidate();
        setFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager is created here, so no navigation may run before this call.
        mCheckOutNavigationManager = new CheckOutNavigationManager(getActivity());

        String jsonData = getArguments().getString(EXTRA_DATA);
        // The incoming JSON is only used to find the cartId; the data saved for that cart then
        // replaces it. mCartUtils was created in onViewCreated, which runs before this method.
        mDataCart = gson.fromJson(jsonData, CheckOutPojo.class);
        jsonData = mCartUtils.getExtraData(mDataCart.cartId);
        mCheckOutNavigationManager.setJsonData(jsonData);
        // Defaults to true when the argument is missing.
        isFromCatalog = getArguments().getBoolean(EXTRA_FROM_CATALOG,true);
        setFragment();
        showActionBar(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is rebuilt on each resume, so the right button label follows
        // isLastFragment.
        setUpActionBar();
        showActionBar(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mParentActivity != null){
            mParentActivity.setOnBackPressedListener(null);
        }

    }

    private void setUpActionBar(){

        // Next handler: validates the step, then either starts address verification or advances.
        // For example, if the manager reports step 4 as last, a valid step 3 moves to 4, sets
        // isLastFragment, shows Finish and loads step 4; pressing Next again at step 4 saves the
        // JSON but changes nothing on screen.
        ActionBarCustomizationUtil.makeActionBar("", (isLastFragment) ? getString(R.string.stencil__finish)
                : getString(R.string.stencil__next), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentFragment != null){
                    currentFragment.validateInfo();
                    if(currentFragment.isValidInfo){
                        //check the address if needed
                        if(currentFragment.needAddressValidation && currentFragment.isEditableOrder){
                            verifiyAddress();
                        }else{

                            // The step is incremented before asking the manager, so isLastFragment
                            // checks the step about to be shown.
                            if(!isLastFragment){ mCurrentPosition++; }
                            mCheckOutNavigationManager.setJsonData(currentFragment.getJsonData());
                            if(mCheckOutNavigationManager.isLastFragment(mCurrentPosition) && !isLastFragment){
                                isLastFragment = true;
                                setNextMenu(true);
                                setProgress();
                            }else if(!isLastFragment){
                                setBackMenu();
                                setNextMenu(false);
                                setProgress();
                            }
                        }
                    }

                }

            }
        }, getString(R.string.stencil__cancel), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              OnBackStack();
            }
        }, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing removes the tagged cart and order entries and this checkout from the back stack,
        // so checkout does not survive going to the background.
        onBackgroundCheckOut();
        showActionBar(false);
    }
    /**
     * Pops one back-stack entry for each fragment tagged "cart" or "order", then one more for this
     * checkout. A null entry in the list throws NullPointerException, which is caught so the loop
     * goes on.
     */
    private void onBackgroundCheckOut(){


        if(getFragmentManager() != null){
            List<Fragment> list = getFragmentManager().getFragments();
            for(Fragment f : list ){
                try{

                    if(f.getTag() != null && f.getTag().equals("cart")){
                        f.getFragmentManager().popBackStack();
                    }
                    if(f.getTag() != null && f.getTag().equals("order")){
                        f.getFragmentManager().popBackStack();
                    }

                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Gallery activities get the fragment under the tag "CheckOut"; other BaseFragmentActivity
     * subclasses add it through their own addFragment.
     */
    public static void viewCheckOutCart(Activity activity,Bundle extraData){

        CheckOutCartFragment checkOutCartFragment = newInstance(extraData);
        if(activity instanceof Gallery){
            ((Gallery)activity).addFragment(checkOutCartFragment, "CheckOut");

        }else if(activity instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)activity).addFragment(checkOutCartFragment);
        }
    }
    /**
     * Added with a back-stack entry, so the popBackStack calls elsewhere in this class can remove
     * it.
     */
    public static void viewCheckOutCart(FragmentManager fm , Bundle extraData){
        CheckOutCartFragment checkOutCartFragment = newInstance(extraData);
        fm.beginTransaction()
          .setCustomAnimations(R.anim.slide_left_in,R.anim.slide_left_out,R.anim.slide_right_in,R.anim.slide_right_out)
          .add(R.id.content_frame, checkOutCartFragment,"CheckOut")
          .addToBackStack(null)
          .commit();
    }

    /**
     * Sends the shipping and billing addresses from the current step's JSON; the step does not
     * advance until the "PPVerifyAddress" reply reaches onResponse.
     */
    private void verifiyAddress(){

        // need validtion for ship address and bill address
        CheckOutPojo orderPojo = gson.fromJson(currentFragment.getJsonData(), CheckOutPojo.class);
        MessengerTask.execute(getActivity(), this, JsonExtraData.getJsonAddress(orderPojo), "PPVerifyAddress");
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
    public void onResponse(String messageType, String msg) {
        // Only the address reply is handled; a failed request reaches the empty onError and leaves
        // the step unchanged.
        if ("PPVerifyAddress".equals(messageType)) {
            processAddressVerification(gson.fromJson(msg, VerifyAddressesResponse.class));
        }
    }

    @Override
    public void onError(String messageType, Exception e) {

    }

    /**
     * A null response marks the step invalid. When neither address has a Result, the step is valid
     * and advances exactly as the Next handler does. Otherwise the shipping message is shown in
     * preference to the billing one, and the step stays invalid.
     */
    private void processAddressVerification(VerifyAddressesResponse response) {
        if (response == null) {
            currentFragment.isValidInfo = false;
        } else if ((response.Addresses.ShipAddress.Result == null) && (response.Addresses.BillAddress.Result == null)) {
            //once the address is valiated from the server, continue further to the next address
            currentFragment.isValidInfo = true;
            if (!isLastFragment) {
                mCurrentPosition++;
            }
            mCheckOutNavigationManager.setJsonData(currentFragment.getJsonData());
            if (mCheckOutNavigationManager.isLastFragment(mCurrentPosition) && !isLastFragment) {
                isLastFragment = true;
                setNextMenu(true);
                setProgress();
            } else if (!isLastFragment) {
                setBackMenu();
                setNextMenu(false);
                setProgress();
            }
        } else {
            //show error from the server
            String message;
            if (response.Addresses.ShipAddress.Result != null) {
                message = response.Addresses.ShipAddress.Result.Message;
            } else {
                message = response.Addresses.BillAddress.Result.Message;
            }
            DialogFragment dialog = MyAlertDialogFragment.newInstance(getTargetFragment()
                    , 1
                    , "Error"
                    , message
                    , getString(android.R.string.ok)
                    , null);

            showDialogOnTop(dialog);
            currentFragment.isValidInfo = false;
        }
    }

    /**
     * Implemented for the hosting MainActivity, which calls doBack in place of its default back
     * handling.
     */
    public interface OnBackPressedListener{
        void doBack();
    }
    /**
     * An inner class, so doBack reaches the enclosing fragment's OnBackStack and its current step.
     */
    public class BaseBackPressedListener implements OnBackPressedListener{

        private final FragmentActivity activity;
        public BaseBackPressedListener(FragmentActivity activity){
            this.activity = activity;
        }
        @Override
        public void doBack() {
            OnBackStack();
        }
    }

}
