/*
 * Sends one gateway request as an HTTP GET on a background task and parses the XML reply into a
 * ResponseIPayment. onPreExecute creates a progress dialog and hands it to the listener to show,
 * then call runs doGet with the URL and parameter list given to the constructor. On success the
 * listener is first told to dismiss the dialog and then receives the reply with the unchanged
 * typeMessage. On any exception the dialog is dismissed the same way, and an alert showing the
 * exception message appears instead, with no onResponse call.
 */
package com.nordenia.gateway.ipayment.task;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.nordenia.gateway.ipayment.entity.ResponseIPayment;
import com.nordenia.networkbuilder.util.Utils;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.util.RoboAsyncTask;

public class IPGatewayTask extends RoboAsyncTask<ResponseIPayment> {

	private IPGatewayListener mGatewayListener;
	private String url;
	/**
	 * Created in onPreExecute and kept so that onSuccess and onException can both pass the same
	 * instance back for dismissal.
	 */
	private DialogFragment progress;
	private List<BasicNameValuePair> params;
	/**
	 * Plays no part in the request; it is returned as-is with the reply, so one listener can tell
	 * which call answered.
	 */
	private String typeMessage;
	private String paramsGet;

	public IPGatewayTask(Context context, IPGatewayListener listener,
			String typeMessage, String url, List<BasicNameValuePair> params) {
		super(context);
		this.mGatewayListener = listener;
		this.typeMessage = typeMessage;
		this.url = url;
		this.params = params;
	}

	/**
	 * A failed request or reply is printed and thrown on, so the task reports it through
	 * onException.
	 */
	private ResponseIPayment doGet(String url, List<BasicNameValuePair> params) throws Exception {

		try {

			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory
					.newInstance();
			XmlPullParser myparser = xmlFactoryObject.newPullParser();

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The URL must already end with a separator such as "?", because the UTF-8 encoded,
			// &-joined parameters are appended directly.
			HttpGet httpGet = new HttpGet(url
					+ URLEncodedUtils.format(params, "utf-8"));

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			// Namespace processing is turned off before the input is set, and passing null as the
			// encoding lets the parser detect it from the stream.
			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
					false);
			myparser.setInput(is, null);
			return Utils.parseXML(myparser);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public ResponseIPayment call() throws Exception {
		return doGet(url, params);
	}

	@Override
	protected void onPreExecute() {
		progress = MyProgressDialogFragment.newInstance("");
		mGatewayListener.onDialogShow(progress);
	}

	@Override
	protected void onSuccess(ResponseIPayment responseGateway) {
		mGatewayListener.onDialogDismis(progress);
		mGatewayListener.onResponse(typeMessage, responseGateway);
	}

	@Override
	protected void onException(Exception e) {
		mGatewayListener.onDialogDismis(progress);
		new AlertDialog.Builder(getContext())
				.setMessage(e.getMessage())
				.setTitle(R.string.stencil__dialog_Error)
				.setPositiveButton(android.R.string.ok,
						null).show();
	}
}
