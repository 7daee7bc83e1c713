/*
 * Fetches the affiliate list from the server, shows it in a list and keeps the user's pick in the
 * shared field dato until the continue button acts on it. Outside a wizard, continue saves the
 * affiliate to default shared preferences and opens FirstTimeActivity. When the next_fragment
 * argument is present, continue instead builds that fragment class by reflection and passes it the
 * chosen Id. A failed fetch is retried once without asking. A second failure shows a dialog whose
 * buttons either reload the list or close the activity.
 */
package com.nordenia.shopfactor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nordenia.shopfactor.data.Affiliate;
import com.nordenia.shopfactor.data.AffiliateResponse;
import com.nordenia.shopfactor.data.SchoolResponse;
import com.nordenia.shopfactor.ui.adapter.SchoolsAdapter;
import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class SchoolFragment extends BaseFragment implements View.OnClickListener, MyAlertDialogFragment.MyAlertDialogFragmentListener {

    /**
     * Key under which onClick hands the chosen affiliate's Id to the next wizard fragment; the
     * value is "" when nothing was picked.
     */
    public static final String PARAM_ORG_UNIT = "org_unit";
    /**
     * The mere presence of this key, holding a fully qualified Fragment class name, switches the
     * fragment into wizard mode.
     */
    public static final String PARAM_NEXT_FRAGMENT = "next_fragment";

    private ListView listView;
    private Button continueBtn;
    /**
     * Null until a list item is clicked; read by onClick.
     */
    private Affiliate dato;
    private boolean isInWizard = false;
    private String nextFragment = null;
    /**
     * True allows one silent reload after a failed request; onViewCreated sets it back to true
     * before every first load.
     */
    private boolean autoRetry;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shopfactor__fragment_schools,
                null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {    	
    	Bundle arguments = getArguments();
    	if (arguments != null && arguments.containsKey(PARAM_NEXT_FRAGMENT)){
    	    isInWizard = true; 
    	    nextFragment = arguments.getString(PARAM_NEXT_FRAGMENT);
    	}
    	listView = (ListView) view.findViewById(R.id.shopfactor__schools_list);
    	final CheckedTextView checkedTextView = (CheckedTextView)view.findViewById(android.R.id.text1);
    	final View selectedLl = view.findViewById(R.id.shopfactor__schools_selected_ll);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long idp) {
    	    	ListView lv = (ListView) parent;
    	        
    	        // The adapter is the SchoolsAdapter built in loadSchools, so each item is an
    	        // Affiliate.
    	        dato = (Affiliate)lv.getAdapter().getItem(position);
    	        // continueBtn is only assigned further down in onViewCreated, but this listener
    	        // runs on a later user click, by which time the field is set.
    	        continueBtn.setEnabled(true);
    	        // The list is swapped for a one-line summary of the choice; the select text view
    	        // below swaps them back.
    	        lv.setVisibility(View.GONE);
    	        checkedTextView.setText(dato.Name);
    	        selectedLl.setVisibility(View.VISIBLE);
    	        
    	    }
    	});	
    	autoRetry=true;
    	// The request is queued here, but its response callback only touches listView, which is
    	// already assigned above.
    	loadSchools();
    	continueBtn = (Button)view.findViewById(R.id.shopfactor__schools_continue_button);
    	continueBtn.setOnClickListener(this);
    	TextView selectTv = (TextView)view.findViewById(R.id.shopfactor__schools_select_textview);
    	selectTv.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View view) {
                // Reopening the list keeps the current dato and leaves the continue button
                // enabled.
                selectedLl.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }});
    }
    
    private void loadSchools(){
    	String url = getString(R.string.server_url) + "/affiliates";
    	StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	Log.i("onResponse", response);
			        	// This local dato shadows the field, so a reload never clears the user's
			        	// current selection.
			        	SchoolResponse dato = gson.fromJson(response, SchoolResponse.class);
            	        final SchoolsAdapter adapter = new SchoolsAdapter(getActivity(),
            				R.layout.shopfactor__schools_item, android.R.id.text1, dato.getData());
            			listView.setAdapter(adapter);
			        }
			    }, 
			    new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	// After the first failure autoRetry is false, so the retried request shows
			        	// the dialog if it fails too.
			        	if (autoRetry) {
			        		autoRetry=false;
			        		loadSchools();
			        	} else {
			        	    	// Dialog id 1 comes back to onPositiveClick, which reloads, or
			        	    	// onNegativeClick, which finishes the activity.
			        	    	DialogFragment newFragment  = MyAlertDialogFragment.newInstance(
			        	                	SchoolFragment.this,
			        	                    1,
			        	                    getString(R.string.stencil__dialog_Error),
			        	                    getString(R.string.shopfactor__school_error),
			        	                    getString(R.string.party_planning__error_capture_retry),
			        	                    getString(android.R.string.cancel));
			        	        showDialogOnTop(newFragment);
			        	}
			        }
			    }
    		) {
    			  @Override
    			  public Map<String, String> getHeaders() throws AuthFailureError {
    			    Map<String, String> headers = new HashMap<String, String>();
    			    headers.put("LFAuth", getString(R.string.shopfactor__school_auth_header));
    			    return headers;
    			  }
    		};
    		// A new queue is created on each load, including every retry.
    		RequestQueue queue = Volley.newRequestQueue(getActivity());
    		queue.add(stringRequest);
    }
    
	/**
	 * Stores the affiliate's Id, Realm and Name under separate keys, plus a JSON copy wrapped in
	 * an AffiliateResponse. WSHMainActivity later reads SCHOOL_DATA_ID from the same default
	 * preferences to fetch campaign data.
	 */
	public void setJsonData(Affiliate dato){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("SCHOOL_DATA_ID", dato.Id);
		prefEditor.putString("SCHOOL_DATA_REALM", dato.Realm);
		prefEditor.putString("SCHOOL_DATA_NAME", dato.Name);
		AffiliateResponse campaignData = new AffiliateResponse();
		campaignData.Affiliates.add(dato);
		prefEditor.putString("CAMPAIGN_JSON", gson.toJson(campaignData));
		// commit writes synchronously, so the values are stored before FirstTimeActivity is
		// started.
		prefEditor.commit();
	}

	@Override
	public void onClick(View view) {
		if (isInWizard){
			try {
				Class<?> fragmentClassName = Class.forName(nextFragment);
				Fragment fragment = (Fragment) fragmentClassName.newInstance();
				// Never null here: isInWizard is only set when arguments exist. The same Bundle,
				// still holding next_fragment, is passed on to the next fragment.
				Bundle arguments = getArguments();
				arguments.putString(PARAM_ORG_UNIT, (dato==null?"":dato.Id));
				fragment.setArguments(arguments);
				((MainActivity)getActivity()).replaceFragment(fragment);
			} catch (ClassNotFoundException e) {
				// Reflection failures are only logged, and the user stays on this screen.
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			// Without a selection the click does nothing.
			if (dato!=null) {
				setJsonData(dato);
				Intent firstTimeIntent = new Intent(getActivity(),
						FirstTimeActivity.class);
				startActivity(firstTimeIntent);
				getActivity().finish();
			}
		}
		
	}

	@Override
	public void onPositiveClick(int id) {
        // autoRetry is already false here, so a further failure shows the dialog again right away.
        loadSchools();
		
	}

	@Override
	public void onNegativeClick(int id) {
		getActivity().finish();
	}
}
