/*
 * Handles a broadcast that carries a "referrer" extra. It flags the "Session" preferences as
 * registered, pulls the utm_campaign value out of the referrer, stores it as attributionId and
 * posts it as JSON on an AsyncTask. The task turns the reply into either a CampaignResponse or a
 * LeapException. Back on the main thread, success replaces the rows at the deeplinking-actions URI
 * with the campaign's actions and hands the content to the optional DeepLinkCallback, while
 * failure hands over the error description. handleReceive must run first because it sets the
 * mContext the task reads.
 */
package com.nordenia.stencil.lib.core.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.nordenia.deeplink.DeepLinkCallback;
import com.nordenia.deeplink.entity.Action;
import com.nordenia.deeplink.entity.CampaignResponse;
import com.nordenia.deeplink.entity.Content;
import com.nordenia.deeplink.entity.Data;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.receiver.RoboBroadcastReceiver;

public class LFCampaignTrackingReceiver extends RoboBroadcastReceiver {

    /**
     * Injection is optional, so this may stay null; both places that use it check for null first.
     */
    @Inject(optional = true)
    private DeepLinkCallback callback;
    /**
     * Set on every receive and read later by the task, both off the main thread for the URL string
     * and on it for the content resolver.
     */
    private Context mContext;
    private Intent mIntent;
    protected final Gson gson = new Gson();

    @Override
    protected void handleReceive(Context context, Intent intent) {

        //Preference to keep track if campaign was already registered
        SharedPreferences preferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is written before the referrer is examined, so it is set even when no campaign
        // value is found.
        editor.putBoolean("isCampaignRegistered", true);
        editor.commit();

        mContext = context;
        mIntent = intent;

        String referrer = intent.getStringExtra("referrer");
        Log.d("CAMPAIGN", "Referrer is: " + referrer);

        String attributionId = getAttributionId(referrer);

        // getAttributionId never returns null, so a length check is enough; an empty id means
        // nothing is stored and no request is sent.
        if (attributionId.length() > 0) { //Dont go on if empty

            //Store the attributionId, which is the value of the campaign
            editor = preferences.edit();
            editor.putString("attributionId", attributionId);
            editor.commit();

            // doInBackground runs off the main thread, and onPostExecute then runs on the main
            // thread with its return value.
            new SendAttributionId().execute(attributionId);
        }
    }

    /**
     * On every path handled in doInBackground, the task ends with exactly one of response or
     * exception set, and onPostExecute picks its branch from exception alone.
     */
    private class SendAttributionId extends AsyncTask<String, Void, CampaignResponse> {

        /**
         * Read by onPostExecute; null there means success and guarantees a non-null result.
         */
        private LeapException exception;

        protected CampaignResponse doInBackground(String... params) {
            CampaignResponse response = null;
            String attributionId = params[0];

            try {
                //Si el httpPost contesta con content.equals("") enviar una excepcion
                //en el resto de los casos enviar el callback
                String result = sendDownloadConfirmationHttpPost(attributionId);
                Log.v("RESPONSE", String.valueOf(result));

                // A null result means the HTTP call caught an exception and returned nothing; an
                // empty string means the reply body was empty.
                if (result == null || result.equals("")) {
                    exception = new LeapException();
                    exception.description = "Invalid attributionId: " + attributionId;
                    exception.code = 1000; //This corresponds to an Invalid AttributionId
                } else {
                    // On the success path the reply is parsed twice: once here to check for
                    // ERRORCODE, and again below to reach Data.Content.
                    JSONObject resultJSON = new JSONObject(result);

                    // For example, a reply {"ERRORCODE":5,"DETAIL":"x"} gives code 5 and
                    // description "x"; a missing DETAIL throws JSONException and becomes code 1001
                    // instead.
                    if (resultJSON.has("ERRORCODE")) { //If has errorcode is an error!
                        exception = new LeapException();
                        exception.code = resultJSON.getInt("ERRORCODE");
                        exception.description = resultJSON.getString("DETAIL");
                    } else {

                        //Get JSON > Object("Data") > Object Content
                        String content = new JSONObject(result).getJSONObject("Data").getString("Content");

                        //Get Content object
                        Content contentResult = gson.fromJson(content, Content.class);
                        // A missing Data or Content key throws before this line, so a response is
                        // built only from a fully parsed Content.
                        response = new CampaignResponse();
                        response.Data = new Data();
                        response.Data.Content = contentResult;
                    }
                }
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
                // A malformed JSON reply, or a campaign that Gson cannot read, maps to code 1001.
                exception = new LeapException();
                exception.exception = e;
                exception.description = e.toString();
                exception.code = 1001;
            }

            return response;
        }

        protected void onPostExecute(CampaignResponse result) {

            if (exception == null) {

                //Exception == null means everything works OK
                //After that we apply the actions
                StencilContentUri mSCU = new StencilContentUri(mContext);
                // Passing a null selection deletes every row at the URI, so the table then holds
                // only this campaign's actions.
                mContext.getContentResolver().delete(mSCU.getDeeplinkingActionsUri(), null, null);

                // A campaign without actions leaves the table empty.
                List<Action> actions = result.Data.Content.actions != null ? result.Data.Content.actions : Collections.<Action>emptyList();
                for (Action action : actions) {

                    ContentValues values = new ContentValues();
                    values.put("action", action.action);
                    // Parameters are stored as Gson JSON text in a single column; null parameters
                    // are stored as the text "null".
                    values.put("parameters", gson.toJson(action.parameters));
                    values.put("module", action.module);

                    //Default values for now
                    values.put("delay", 0);
                    values.put("login", 0);
                    values.put("executed", 0);

                    // Each action becomes one row, inserted in list order.
                    mContext.getContentResolver().insert(mSCU.getDeeplinkingActionsUri(), values);
                }

                if (callback != null) {
                    callback.processContent(result.Data.Content);
                }
                Log.d("CAMPAIGN", "Download confirmed");

                //TODO: Hnadle all exceptions/errors
            } else {
                // Whatever the code or domain, the message is then logged and passed to
                // processError.
                int code = exception.code;
                String message = exception.description;
                String domain = exception.domain;

                if (domain != null && domain.equals("LeapMobileLibrary")) {

                    switch (code) {
                        case 26:
                            break;

                        case 307:
                            break;

                        default:
                            break;
                    }

                }

                Log.d("CAMPAIGN", "Download fail: " + message);
                if (callback != null) {
                    callback.processError(message);
                }
            }
        }
    }

    /*
     * This method extract the campaign ID from the referrer
     */
    private String getAttributionId(String referrer) {

        // This value is returned when no pair carries a non-empty utm_campaign value.
        String attributionId = "";

        // "[&]" is a regex character class that matches a literal '&'. For example,
        // "utm_source=x&utm_campaign=spring" gives "spring".
        // A broadcast without a referrer has no pairs.
        String[] referrerParams = referrer == null ? new String[0] : referrer.split("[&]");
        for (int i = 0; i < referrerParams.length; i++) {
            String parameter = referrerParams[i];

            // contains matches the text anywhere in the pair, and the value is everything after
            // the first '=', with no URL decoding, so "utm_campaign=a=b" gives "a=b".
            if (parameter.contains("utm_campaign")) {
                int index = parameter.indexOf("=");
                // A pair with no '=' or nothing after it is skipped, so
                // "utm_campaign=&utm_campaign=b" gives "b".
                if (index == -1 || (parameter.length() <= index + 1)) {
                    continue;
                }

                attributionId = parameter.substring(index + 1);
                break;
            }
        }

        return attributionId;
    }

    /**
     * Posts {"AttributionId": campaignId} with JSON headers to the URL from the
     * URL_DOWNLOAD_CONFIRMATION string resource. It returns the body, or null if an encoding,
     * protocol or I/O exception was caught. A JSONException from put goes to the caller, which
     * maps it to code 1001.
     */
    private String sendDownloadConfirmationHttpPost(String campaignId) throws JSONException {
        String respStr = null;

        // buidin parameters
        HttpClient httpClient = new DefaultHttpClient();

        JSONObject jsonRequestObject = new JSONObject();
        jsonRequestObject.put("AttributionId", campaignId);

        String url = mContext.getString(R.string.URL_DOWNLOAD_CONFIRMATION);
        HttpPost request = new HttpPost(url);

        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");

        Log.v("REQUEST", jsonRequestObject.toString());

        try {
            StringEntity se = new StringEntity(jsonRequestObject.toString());
            request.setEntity(se);

            // Execute HTTP Post request
            HttpResponse response = httpClient.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            respStr = convertInputStreamToString(inputStream);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return respStr;
    }

    /**
     * Lines are joined with no separator, so a JSON body split over several lines still parses.
     * The stream is closed only when the loop ends normally; a read error goes to the caller.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        return result;
    }

    /**
     * Returns the context from the latest handleReceive, or null before the first one.
     */
    protected Context getContext() {
        return mContext;
    }
}
