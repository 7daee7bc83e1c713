package com.nordenia.deeplink;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.nordenia.deeplink.entity.Action;
import com.nordenia.deeplink.entity.Content;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity handles an incoming deep link: it downloads the campaign (deep link attribution data)
 * for the link url, stores its actions and then starts the main activity if the user is logged in,
 * or the splash activity otherwise.
 *
 */
// START:DEEP_LINK_ACTIVITY
public class DeepLinkActivity extends BaseFragmentActivity {

  @Inject
  private AuthenticatorService authenticator;

  /**
   * Left null when the injector has no DeepLinkCallback binding.
   */
  @Inject(optional = true)
  private DeepLinkCallback callback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.stencil__splash);
    Intent intent = getIntent();
    Uri data = intent.getData();
    // Only hierarchical URIs start the download; for absent or opaque data the activity just shows
    // the splash layout.
    if(data != null && data.isHierarchical()) {
      String url = intent.getDataString();
      GetDeepLinkDataAsyncTask at = new GetDeepLinkDataAsyncTask();
      at.execute(url);
    } 
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  /**
   * Async task that downloads the campaign info for the deep link url and stores its actions
   *
   */
  // START:ASYNC_TASK
  private class GetDeepLinkDataAsyncTask extends AsyncTask<String, Void, Content> {

    protected final Gson gson = new Gson();

    @Override
    protected void onPreExecute() {

    }

    /**
     * Runs off the main thread. It fetches attribution data, replaces the stored deep-link actions
     * with the campaign's, then notifies the callback. Returns null when the response is not valid
     * JSON, lacks Data.Content or holds a campaign that Gson cannot read.
     */
    @Override
    protected Content doInBackground(String... params) {
      Content contentResult = null;
      String url = params[0];
      try {
        String result = DeepLinkManager.getInstance().getAttributionData(url);
        Log.v("RESPONSE", result);
        JSONObject json = new JSONObject(result);
        JSONObject jsonData = json.getJSONObject("Data");

        // getString also accepts a nested object and returns its JSON text, which Gson then
        // parses.
        String sContent = jsonData.getString("Content");
        contentResult = gson.fromJson(sContent, Content.class);
        StencilContentUri contentUri  = new StencilContentUri(DeepLinkActivity.this);
        
        // The delete runs only after the response has parsed, so a malformed response leaves
        // earlier actions in place. Afterwards the table holds only this campaign's actions.
        getContentResolver().delete(contentUri.getDeeplinkingActionsUri(), null, null);
        
        // A campaign without actions leaves the table empty.
        List<Action> actions = contentResult.actions != null ? contentResult.actions : Collections.<Action>emptyList();
        for (Action action : actions) {
          ContentValues values = new ContentValues();
          values.put("action", action.action);
          values.put("parameters", gson.toJson(action.parameters));
          values.put("module", action.module);
          // New rows start with delay, login and executed at 0, whatever the campaign sends.
          values.put("delay", 0);
          values.put("login", 0);
          values.put("executed", 0);
          getContentResolver().insert(contentUri.getDeeplinkingActionsUri(), values);
        }
        
        // The callback is an optional binding and may not be injected
        if (callback != null) {
          callback.processContent(contentResult);
        }
      }catch (JSONException e) {
        e.printStackTrace();
      }catch (JsonParseException e) {
        e.printStackTrace();
      }
      // Null if parsing failed; onPostExecute navigates without using it.
      return contentResult;
    }

    // START:ON_POST
    @Override
    protected void onPostExecute(Content result) {
      try {
        if (authenticator.isLogged()) {
          Intent intentMain = new Intent(getApplicationContext(), MainActivity.class);
          intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getApplicationContext().startActivity(intentMain);
        }else{
          Intent intentSplash = new Intent(DeepLinkActivity.this,SplashActivity.class);
          startActivity(intentSplash);
        }
      } catch (Exception e) {
        e.printStackTrace();
        Intent intentSplash = new Intent(DeepLinkActivity.this,SplashActivity.class);
        startActivity(intentSplash);
      }
      finish();
    }
    // END:ON_POST

  }
  // END:ASYNC_TASK
}
// END:DEEP_LINK_ACTIVITY
