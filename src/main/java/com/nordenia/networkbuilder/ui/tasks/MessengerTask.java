/*
 * Sends a JSON payload as a typed message through the injected messaging service and returns the
 * reply text, either asynchronously with progress and error callbacks or synchronously. The static
 * execute methods build a task and run its future on a new single-thread executor. RoboAsyncTask
 * then calls onPreExecute, call, and either onSuccess or onException. call wraps the JSON string,
 * the message type and a clock-based GUID into a SubscriberMessageVO and sends it. The
 * TaskListener gets the progress dialog to show and dismiss, and then the message type with either
 * the result or the exception.
 */
package com.nordenia.networkbuilder.ui.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.messaging.api.vo.StagedMessageVO;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;
import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import roboguice.util.RoboAsyncTask;

/**
 * The String result is the text of the staged message that the messaging service returns, and it
 * reaches the listener through onSuccess.
 */
public class MessengerTask extends RoboAsyncTask<String> {

	/**
	 * Filled by RoboGuice injection; call() depends on it being set before it runs.
	 */
	@Inject
	private MessagingModuleManager messagingModuleManager;

	private final String messageType;
	private final String json;
	private final TaskListener mTaskListener;

	private DialogFragment progress;

	/**
	 * These names are sent as the message's type and handed back to the listener with each
	 * response, so one listener can tell replies apart.
	 */
	public static final String TYPE_CC_VALIDATE_ENROLLEE = "CCValidateEnrollee";
	public static final String TYPE_CC_CALCULATE_ENROLL = "CCCalculateEnroll";
	public static final String TYPE_CC_CALCULATE_ORDER = "CCCalculateOrder";
	public static final String TYPE_CC_SUBMIT_ENROLL = "CCSubmitEnroll";

	public static final String TYPE_CC_SUBMIT_ORDER = "CCSubmitOrder";

	public static final String TYPE_CC_VALIDATE_MEMBER = "CCValidateMember";

    public static final String TYPE_CC_REQUEST_MERCHANT_ACCOUNT = "CCRequestMerchantAccount";

	public static final String TYPE_CC_SEARCH_MEMBER = "CCSearchMember";

	public static final String TYPE_CC_VALIDATE_ADDRESS = "CCVerifyAddress";

	public static final String TYPE_VALIDATE_ENROLLEE = "ValidateEnrollee";
	public static final String TYPE_SUBMIT_ENROLL = "SubmitEnroll";
	public static final String TYPE_SUBMIT_ORDER = "SubmitOrder";
	public static final String TYPE_LOOKUP_LEADS = "LookupLeads";
	public static final String TYPE_REGISTER_LEAD = "RegisterLead";

	public static final String TYPE_AN_CONFIRMATION_CODE = "ConfirmationCode";
	public static final String TYPE_AN_ANONYMOUS_NAMED = "AnonymousNamed";
	public static final String TYPE_AN_RESET_PIN = "AnonymousResetPin";

	public static final String TYPE_SEARCH_MEMBER = "SearchMember";

	public static final String TYPE_VALIDATE_MEMBER = "ValidateMember";

	public static final String TYPE_CALCULATE_ENROLL = "CalculateEnroll";

	public static final String TYPE_CALCULATE_ORDER = "CalculateOrder";

	public static final String TYPE_VALIDATE_ADDRESS = "VerifyAddress";

	public static final String TYPE_GET_AUTOSHIP = "NBGetAutoship";

	public static final String TYPE_PP_GET_AUTOSHIP = "PPGetAutoship";

	public static final String TYPE_PP_REGISTER_PARTY = "PPRegisterParty";

	public static final String TYPE_PP_GET_PAYER_INFO = "PPGetPayerInfo";

	public static final String TYPE_PP_GET_PARTY_TOTALS = "PPGetPartyTotals";

	public static final String TYPE_PP_GET_SPECIALS = "PPGetSpecials";

	public static final String TYPE_PP_GET_AFFILIATE = "PPGetAffiliate";

	public static final String TYPE_PP_GET_TOTALS = "PPGetTotals";

	public static final String TYPE_PP_SUBMIT_ENROLL = "PPSubmitEnroll";

	public static final String TYPE_PP_VALIDATE_ENROLLEE = "PPValidateEnrollee";

	public static final String TYPE_PP_LOOKUP_LEADS = "PPLookupLeads";

	public static final String TYPE_GET_PAYER_INFO = "NBGetPayerInfo";

	public static final String TYPE_PP_PLACE_AUTOSHIP = "PPPlaceAutoship";

	public static final String TYPE_PLACE_AUTOSHIP = "NBPlaceAutoship";

	public static final String TYPE_PP_CALCULATE_ENROLL = "PPCalculateEnroll";

	public static final String TYPE_PP_CUSTOMIZE_PROFILE = "PPCustomizeProfile";

	public static final String TYPE_PP_ZIP_LOOKUP = "PPZipLookup";

	public static final String TYPE_PP_VERIFY_ADDRESS = "PPVerifyAddress";

	public static final String TYPE_PP_SEARCH_MEMBER = "PPSearchMember";

	public static final String TYPE_PP_SUBMIT_ORDER = "PPSubmitOrder";

	/**
	 * Serialises the object with toString() before delegating, so a null jsonObj fails here with
	 * NullPointerException.
	 */
	public MessengerTask(Context context, TaskListener listener, JSONObject jsonObj, String messageType) {
		this(context, listener, jsonObj.toString(), messageType);
	}

	public MessengerTask(Context context, TaskListener listener, String json, String messageType) {
		super(context);

		this.mTaskListener = listener;

		this.json = json;

		this.messageType = messageType;

	}

	public static void execute(Context context, TaskListener listener, JSONObject jsonObj, String messageType){
		execute(context, listener, jsonObj.toString(), messageType);
	}

	/**
	 * Each call creates a fresh single-thread executor and runs the task's future on it, so
	 * separate calls never queue behind each other.
	 */
	public static void execute(Context context, TaskListener listener, String json, String messageType) {
		Executor executor = Executors.newSingleThreadExecutor();
		executor.execute(new MessengerTask(context, listener, json, messageType).future());
	}

	/**
	 * Runs call() directly on the caller's thread and returns the reply text. No listener is set
	 * and no progress or error callbacks run, so exceptions reach the caller.
	 */
	public static String syncExecute(Context context , String json, String messageType) throws Exception {
		return new MessengerTask(context, null, json, messageType).call();
	}

	@Override
	public String call() throws Exception {

		// The remainder keeps pid between 0 and 4294967295; for example, a clock value of
		// 4294967300 gives pid 4.
		final long PRIMITIVE_MAX_VALUE = 4294967296L;
		long pid = System.currentTimeMillis() % PRIMITIVE_MAX_VALUE;
		String id = (new GUID(pid)).toString();

		SubscriberMessageVO messageVO = new SubscriberMessageVO();
		messageVO.setId(id);
		messageVO.setMessageType(messageType);
		// TTL is set to 0 and the content is tagged as json, matching the string passed to the
		// constructor.
		messageVO.setTtl(0);
		messageVO.setMessageEncoding("json");
		messageVO.setContent(json);
		messageVO.setPostedAt(new Date());

		// The cast requires the manager's service to be a MessagingServiceImpl; any other
		// implementation raises ClassCastException.
		MessagingServiceImpl messagingService = (MessagingServiceImpl) messagingModuleManager.getMessagingService();

		// The staged message returned by sendMessage supplies the task result through getMessage.
		StagedMessageVO vo = messagingService.sendMessage(messageVO);

		return vo.getMessage();
	}

	@Override
	protected void onPreExecute() {
		// Runs before call(). The dialog is stored so that onSuccess and onException hand the same
		// instance back for dismissal. The listener must be non-null here.
		progress = MyProgressDialogFragment.newInstance("");
		mTaskListener.onDialogShow(progress);
	}

	@Override
	protected void onSuccess(String msg) {
		// Dismissal comes first, so the response handler runs after the progress dialog has been
		// handed back.
		mTaskListener.onDialogDismis(progress);
		mTaskListener.onResponse(messageType, msg);
	}

	@Override
	protected void onException(Exception e) {
		mTaskListener.onDialogDismis(progress);

		// Shows the exception message in an error alert built on the task's context, then reports
		// the failure to the listener together with the message type.
		new AlertDialog.Builder(this.getContext()).setMessage(e.getMessage())
		.setTitle(R.string.stencil__dialog_Error)
		.setPositiveButton(android.R.string.ok, null)
		.show();

		mTaskListener.onError(messageType, e);
	}
}
