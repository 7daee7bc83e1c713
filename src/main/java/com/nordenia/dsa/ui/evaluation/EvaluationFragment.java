/*
 * Shows a workshop evaluation form and sends the answers as a JSON message. Questions 1 to 6 have
 * radio options plus a comment, and questions 7 to 12 are free text. newInstance stores the
 * session sku and name as arguments. onViewCreated binds every input to a field and prefills
 * questions 11 and 12 from the current profile. The save button reads those fields into a
 * DSAEvaluation, adds contact data from the profile, serializes it with gson and passes the JSON
 * to SubmitTask. SubmitTask posts it off the UI thread, reports the outcome in a dialog and pops
 * the fragment. onClick depends on the fields bound in onViewCreated, so the view must exist
 * before save is pressed.
 */
package com.nordenia.dsa.ui.evaluation;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.dsa.core.evaluation.Choice;
import com.nordenia.dsa.core.evaluation.DSAEvaluation;
import com.nordenia.dsa.core.evaluation.Question;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.ExtensionVO;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.messaging.api.vo.StagedMessageVO;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;
import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.fragment.MyProgressDialogFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.Date;

public class EvaluationFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Argument keys written by newInstance and read back in onViewCreated and onClick; writer and
	 * readers must use the same constants or the lookups return null.
	 */
	private static final String ARG_SESSIONNAME = "SESSIONNAME";
	private static final String ARG_SESSIONSKU = "sessionSku";
	/**
	 * Set in onViewCreated from string resources, before findInformationProfile runs, because that
	 * method uses both codes to scope the profile extension lookup.
	 */
	private String accountCode;
	private String applicationCode;
	
	/**
	 * Supplies the current profile, both for the prefill in findInformationProfile and for the
	 * contact data added on save.
	 */
	@Inject
	private MobileLibraryManager mobileLibraryManager;

	/**
	 * Read by SubmitTask on its background thread to reach the messaging service that posts the
	 * evaluation.
	 */
	@Inject
	private MessagingModuleManager messagingModuleManager;

	/**
	 * Stores both values in the arguments bundle, which Android keeps across fragment re-creation,
	 * so the title and submitted session data survive a rotation; null values are stored as given
	 * and end up as a null title text and null session fields.
	 */
	public static EvaluationFragment newInstance(String sessionSku, String sessionName) {

		EvaluationFragment f = new EvaluationFragment();

		Bundle args = new Bundle();

		args.putString(ARG_SESSIONSKU, sessionSku);
		args.putString(ARG_SESSIONNAME, sessionName);

		f.setArguments(args);

		return f;
	}

	/**
	 * The third argument is false because the fragment manager attaches the returned view itself;
	 * attaching here as well would add it to the container twice.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.stencil__fragment_evaluation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Both codes must be read before findInformationProfile at the end of this method, which
		// passes them to findExtension.
		applicationCode = application.getString(R.string.APPLICATION_CODE);
		accountCode = application.getString(R.string.ACCOUNT_CODE);
		

		// The back icon in the action bar pops the back stack exactly like the close button, so
		// neither path saves anything.
		ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__product_evaluation),
				"", 0, null, "", R.drawable.back_big,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						getFragmentManager().popBackStack();
					}
				},
				getActivity());
		// Both buttons share this fragment as listener; onClick tells them apart by view id.
		view.findViewById(R.id.dsa__evaluation_workshops_close_btn).setOnClickListener(this);
		view.findViewById(R.id.dsa__evaluation_workshops_save_btn).setOnClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.textView1);
		// Expects the arguments bundle set by newInstance; a fragment built any other way has no
		// arguments for this lookup.
		title.setText( getArguments().getString(ARG_SESSIONNAME) );
		
		// Question 1 has five options; onClick reads each button's checked state directly rather
		// than asking the group which one is checked.
		dsaEvaluationQuestion1 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question1); 
		dsaEvaluationQuestion1Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question1_option1); 
		dsaEvaluationQuestion1Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question1_option2); 
		dsaEvaluationQuestion1Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question1_option3); 
		dsaEvaluationQuestion1Option4 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question1_option4); 
		dsaEvaluationQuestion1Option5 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question1_option5); 
		dsaEvaluationQuestion1Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question1_comments); 
		
		dsaEvaluationQuestion2 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question2);
		dsaEvaluationQuestion2Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question2_option1); 
		dsaEvaluationQuestion2Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question2_option2); 
		dsaEvaluationQuestion2Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question2_option3); 
		dsaEvaluationQuestion2Option4 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question2_option4); 
		dsaEvaluationQuestion2Option5 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question2_option5); 
		dsaEvaluationQuestion2Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question2_comments); 
		
		// Questions 3 to 6 each have only three options, matching the three Choice entries built
		// for them in onClick.
		dsaEvaluationQuestion3 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question3);
		dsaEvaluationQuestion3Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question3_option1); 
		dsaEvaluationQuestion3Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question3_option2); 
		dsaEvaluationQuestion3Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question3_option3); 
		dsaEvaluationQuestion3Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question3_comments); 

		dsaEvaluationQuestion4 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question4);
		dsaEvaluationQuestion4Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question4_option1); 
		dsaEvaluationQuestion4Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question4_option2); 
		dsaEvaluationQuestion4Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question4_option3); 
		dsaEvaluationQuestion4Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question4_comments); 

		dsaEvaluationQuestion5 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question5);
		dsaEvaluationQuestion5Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question5_option1); 
		dsaEvaluationQuestion5Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question5_option2); 
		dsaEvaluationQuestion5Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question5_option3); 
		dsaEvaluationQuestion5Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question5_comments); 
		
		dsaEvaluationQuestion6 = (RadioGroup)view.findViewById(R.id.dsa__evaluation_question6);
		dsaEvaluationQuestion6Option1 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question6_option1); 
		dsaEvaluationQuestion6Option2 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question6_option2); 
		dsaEvaluationQuestion6Option3 = (RadioButton)view.findViewById(R.id.dsa__evaluation_question6_option3); 
		dsaEvaluationQuestion6Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question6_comments); 
		
		// Questions 7 to 12 have no options, only a text field each.
		dsaEvaluationQuestion7Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question7_comments);
		dsaEvaluationQuestion8Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question8_comments);
		dsaEvaluationQuestion9Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question9_comments);
		dsaEvaluationQuestion10Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question10_comments); 
		dsaEvaluationQuestion11Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question11_comments); 
		dsaEvaluationQuestion12Comments = (PopupEditText)view.findViewById(R.id.dsa__evaluation_question12_comments); 
		
		// Runs last so the profile text lands in fields that are already bound and so the two
		// codes above are already set.
		findInformationProfile();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Closes the form without building or sending anything.
		case R.id.dsa__evaluation_workshops_close_btn:
			getFragmentManager().popBackStack();
			break;

		// Builds the whole evaluation synchronously on the UI thread; only the network send is
		// handed to SubmitTask.
		case R.id.dsa__evaluation_workshops_save_btn: {
			DSAEvaluation dsaEvaluation = new DSAEvaluation();

			// Each option question gets a topic from resources, a type label, the comment text and
			// one Choice per option, added in display order so choice position equals option
			// number minus one. A Choice's mark is 1 when its button is checked, else 0: with
			// option 3 of question 1 checked the marks read 0,0,1,0,0. With nothing checked every
			// mark is 0 and the evaluation is still sent; an empty comment field gives an empty
			// string.
			Question question1 = new Question();
			question1.topic = getString(R.string.dsa__evaluation_workshops_question1);
			question1.type = "Multiple Choice + Free Text";
			question1.comment = dsaEvaluationQuestion1Comments.getText().toString();
			
			Choice question1Choice1 = new Choice();
			question1Choice1.answer = getString(R.string.dsa__evaluation_workshops_question1_option1);
			question1Choice1.mark = dsaEvaluationQuestion1Option1.isChecked() ? 1 : 0;
			question1.choice.add(question1Choice1);
			
			Choice question1Choice2 = new Choice();
			question1Choice2.answer = getString(R.string.dsa__evaluation_workshops_question1_option2);
			question1Choice2.mark = dsaEvaluationQuestion1Option2.isChecked() ? 1 : 0;
			question1.choice.add(question1Choice2);
			
			Choice question1Choice3 = new Choice();
			question1Choice3.answer = getString(R.string.dsa__evaluation_workshops_question1_option3);
			question1Choice3.mark = dsaEvaluationQuestion1Option3.isChecked() ? 1 : 0;
			question1.choice.add(question1Choice3);
			
			Choice question1Choice4 = new Choice();
			question1Choice4.answer = getString(R.string.dsa__evaluation_workshops_question1_option4);
			question1Choice4.mark = dsaEvaluationQuestion1Option4.isChecked() ? 1 : 0;
			question1.choice.add(question1Choice4);
			
			Choice question1Choice5 = new Choice();
			question1Choice5.answer = getString(R.string.dsa__evaluation_workshops_question1_option5);
			question1Choice5.mark = dsaEvaluationQuestion1Option5.isChecked() ? 1 : 0;
			question1.choice.add(question1Choice5);
			
			// Questions are appended in order 1 to 12, so a question's position in the list is its
			// number minus one.
			dsaEvaluation.questions.add(question1);
			
			Question question2 = new Question();
			question2.topic = getString(R.string.dsa__evaluation_workshops_question2);
			question2.type = "Multiple Choice + Free Text";
			question2.comment = dsaEvaluationQuestion2Comments.getText().toString();
			
			Choice question2Choice1 = new Choice();
			question2Choice1.answer = getString(R.string.dsa__evaluation_workshops_question2_option1);
			question2Choice1.mark = dsaEvaluationQuestion2Option1.isChecked() ? 1 : 0;
			question2.choice.add(question2Choice1);
			
			Choice question2Choice2 = new Choice();
			question2Choice2.answer = getString(R.string.dsa__evaluation_workshops_question2_option2);
			question2Choice2.mark = dsaEvaluationQuestion2Option2.isChecked() ? 1 : 0;
			question2.choice.add(question2Choice2);
			
			Choice question2Choice3 = new Choice();
			question2Choice3.answer = getString(R.string.dsa__evaluation_workshops_question2_option3);
			question2Choice3.mark = dsaEvaluationQuestion2Option3.isChecked() ? 1 : 0;
			question2.choice.add(question2Choice3);
			
			Choice question2Choice4 = new Choice();
			question2Choice4.answer = getString(R.string.dsa__evaluation_workshops_question2_option4);
			question2Choice4.mark = dsaEvaluationQuestion2Option4.isChecked() ? 1 : 0;
			question2.choice.add(question2Choice4);
			
			Choice question2Choice5 = new Choice();
			question2Choice5.answer = getString(R.string.dsa__evaluation_workshops_question2_option5);
			question2Choice5.mark = dsaEvaluationQuestion2Option5.isChecked() ? 1 : 0;
			question2.choice.add(question2Choice5);
			
			dsaEvaluation.questions.add(question2);
			
			// Same pattern as questions 1 and 2, but with three choices instead of five.
			Question question3 = new Question();
			question3.topic = getString(R.string.dsa__evaluation_workshops_question3);
			question3.type = "Multiple Choice + Free Text";
			question3.comment = dsaEvaluationQuestion3Comments.getText().toString();
			
			Choice question3Choice1 = new Choice();
			question3Choice1.answer = getString(R.string.dsa__evaluation_workshops_question3_option1);
			question3Choice1.mark = dsaEvaluationQuestion3Option1.isChecked() ? 1 : 0;
			question3.choice.add(question3Choice1);
			
			Choice question3Choice2 = new Choice();
			question3Choice2.answer = getString(R.string.dsa__evaluation_workshops_question3_option2);
			question3Choice2.mark = dsaEvaluationQuestion3Option2.isChecked() ? 1 : 0;
			question3.choice.add(question3Choice2);
			
			Choice question3Choice3 = new Choice();
			question3Choice3.answer = getString(R.string.dsa__evaluation_workshops_question3_option3);
			question3Choice3.mark = dsaEvaluationQuestion3Option3.isChecked() ? 1 : 0;
			question3.choice.add(question3Choice3);
			
			dsaEvaluation.questions.add(question3);
			
			Question question4 = new Question();
			question4.topic = getString(R.string.dsa__evaluation_workshops_question4);
			question4.type = "Multiple Choice + Free Text";
			question4.comment = dsaEvaluationQuestion4Comments.getText().toString();
			
			Choice question4Choice1 = new Choice();
			question4Choice1.answer = getString(R.string.dsa__evaluation_workshops_question4_option1);
			question4Choice1.mark = dsaEvaluationQuestion4Option1.isChecked() ? 1 : 0;
			question4.choice.add(question4Choice1);
			
			Choice question4Choice2 = new Choice();
			question4Choice2.answer = getString(R.string.dsa__evaluation_workshops_question4_option2);
			question4Choice2.mark = dsaEvaluationQuestion4Option2.isChecked() ? 1 : 0;
			question4.choice.add(question4Choice2);
			
			Choice question4Choice3 = new Choice();
			question4Choice3.answer = getString(R.string.dsa__evaluation_workshops_question4_option3);
			question4Choice3.mark = dsaEvaluationQuestion4Option3.isChecked() ? 1 : 0;
			question4.choice.add(question4Choice3);
			
			dsaEvaluation.questions.add(question4);

			Question question5 = new Question();
			question5.topic = getString(R.string.dsa__evaluation_workshops_question5);
			question5.type = "Multiple Choice + Free Text";
			question5.comment = dsaEvaluationQuestion5Comments.getText().toString();
			
			Choice question5Choice1 = new Choice();
			question5Choice1.answer = getString(R.string.dsa__evaluation_workshops_question5_option1);
			question5Choice1.mark = dsaEvaluationQuestion5Option1.isChecked() ? 1 : 0;
			question5.choice.add(question5Choice1);
			
			Choice question5Choice2 = new Choice();
			question5Choice2.answer = getString(R.string.dsa__evaluation_workshops_question5_option2);
			question5Choice2.mark = dsaEvaluationQuestion5Option2.isChecked() ? 1 : 0;
			question5.choice.add(question5Choice2);
			
			Choice question5Choice3 = new Choice();
			question5Choice3.answer = getString(R.string.dsa__evaluation_workshops_question5_option3);
			question5Choice3.mark = dsaEvaluationQuestion5Option3.isChecked() ? 1 : 0;
			question5.choice.add(question5Choice3);
			
			dsaEvaluation.questions.add(question5);

			Question question6 = new Question();
			question6.topic = getString(R.string.dsa__evaluation_workshops_question6);
			question6.type = "Multiple Choice + Free Text";
			question6.comment = dsaEvaluationQuestion6Comments.getText().toString();
			
			Choice question6Choice1 = new Choice();
			question6Choice1.answer = getString(R.string.dsa__evaluation_workshops_question6_option1);
			question6Choice1.mark = dsaEvaluationQuestion6Option1.isChecked() ? 1 : 0;
			question6.choice.add(question6Choice1);
			
			Choice question6Choice2 = new Choice();
			question6Choice2.answer = getString(R.string.dsa__evaluation_workshops_question6_option2);
			question6Choice2.mark = dsaEvaluationQuestion6Option2.isChecked() ? 1 : 0;
			question6.choice.add(question6Choice2);
			
			Choice question6Choice3 = new Choice();
			question6Choice3.answer = getString(R.string.dsa__evaluation_workshops_question6_option3);
			question6Choice3.mark = dsaEvaluationQuestion6Option3.isChecked() ? 1 : 0;
			question6.choice.add(question6Choice3);
			
			dsaEvaluation.questions.add(question6);
			
			// Free-text questions carry only topic, type and comment; no Choice is added, so their
			// choice list stays as Question creates it.
			Question question7 = new Question();
			question7.topic = getString(R.string.dsa__evaluation_workshops_question7);
			question7.type = "Free Text";
			question7.comment = dsaEvaluationQuestion7Comments.getText().toString();
			dsaEvaluation.questions.add(question7);

			Question question8 = new Question();
			question8.topic = getString(R.string.dsa__evaluation_workshops_question8);
			question8.type = "Free Text";
			question8.comment = dsaEvaluationQuestion8Comments.getText().toString();
			dsaEvaluation.questions.add(question8);

			Question question9 = new Question();
			question9.topic = getString(R.string.dsa__evaluation_workshops_question9);
			question9.type = "Free Text";
			question9.comment = dsaEvaluationQuestion9Comments.getText().toString();
			dsaEvaluation.questions.add(question9);

			Question question10 = new Question();
			question10.topic = getString(R.string.dsa__evaluation_workshops_question10);
			question10.type = "Free Text";
			question10.comment = dsaEvaluationQuestion10Comments.getText().toString();
			dsaEvaluation.questions.add(question10);

			Question question11 = new Question();
			question11.topic = getString(R.string.dsa__evaluation_workshops_question11);
			question11.type = "Free Text";
			question11.comment = dsaEvaluationQuestion11Comments.getText().toString();
			dsaEvaluation.questions.add(question11);

			Question question12 = new Question();
			question12.topic = getString(R.string.dsa__evaluation_workshops_question12);
			question12.type = "Free Text";
			question12.comment = dsaEvaluationQuestion12Comments.getText().toString();
			dsaEvaluation.questions.add(question12);
			
			// Session identity comes from the same arguments newInstance stored, under the same
			// keys.
			Bundle args = getArguments();
			dsaEvaluation.sessionName = args.getString(ARG_SESSIONNAME);
			dsaEvaluation.sessionSku = args.getString(ARG_SESSIONSKU);

			// A LeapException from the profile service is only printed: no JSON is built, no task
			// starts and the user sees no dialog.
			try {
				// These locals shadow the fields of the same names and read the same resources,
				// here through the fragment rather than the injected application.
				String applicationCode = getString(R.string.APPLICATION_CODE);
				String accountCode = getString(R.string.ACCOUNT_CODE);

				Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();

				String mail = profile.email;
				int indexNumeral =  mail.indexOf("#");
				if(indexNumeral > -1) {
					mail =  mail.substring(0, indexNumeral);
				}

				String firstName = profile.firstName;
				String lastName = profile.lastName;

				// Extensions are looked up by key within this application and account; a missing
				// one becomes an empty string rather than null in the sent data.
				ExtensionVO extensionCompany = profile.findExtension("company", applicationCode, accountCode);
				ExtensionVO extensionPhone = profile.findExtension("phone", applicationCode, accountCode);

				String company = extensionCompany != null ? extensionCompany.getValue() : "";
				String phone = extensionPhone != null ? extensionPhone.getValue() : "";

				dsaEvaluation.company = company;
				dsaEvaluation.firstName = firstName;
				dsaEvaluation.lastName = lastName;
				dsaEvaluation.email = mail;
				dsaEvaluation.phone = phone;
				
				// The JSON string becomes the task's only parameter, read as params[0] in
				// doInBackground.
				String json = gson.toJson(dsaEvaluation);
				new SubmitTask().execute(json);
			} catch (LeapException e) {
				e.printStackTrace();
			}
		}
		}
	}

	/**
	 * Sends the JSON in the background and returns the service's response text, or null on any
	 * failure, which onPostExecute turns into the error dialog. As an inner class it uses the
	 * fragment's injected messaging manager and its dialog helpers.
	 */
	private class SubmitTask extends AsyncTask<String, String, String> {

		/**
		 * Kept so onPostExecute dismisses the same dialog instance that onPreExecute showed.
		 */
		DialogFragment progress;

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground starts, so the progress dialog is
			// visible for the whole send.
			progress = MyProgressDialogFragment.newInstance("Sending..");
			showDialogOnTop(progress);
		}

		@Override
		protected String doInBackground(String... params) {
			// Keeps the low 32 bits of the current time in milliseconds: the modulus is
			// 4294967296, so 4294967396 ms gives 100. This value seeds the GUID that becomes the
			// message id.
			long ts = System.currentTimeMillis()%((long)Math.pow(2.0,32.0));
			GUID uuid = new GUID(ts);
			String id = uuid.toString();
			String response;

			try {
				SubscriberMessageVO subscriberMessage = new SubscriberMessageVO();
				// The message type names the payload kind, the encoding declares the content as
				// JSON, and the content is the serialized evaluation passed to execute.
				subscriberMessage.setId(id);
				subscriberMessage.setMessageType("DSAEvaluation");
				subscriberMessage.setTtl(0);
				subscriberMessage.setMessageEncoding("json");
				subscriberMessage.setContent(params[0]);
				subscriberMessage.setPostedAt(new Date());

				// The cast needs the service to be this concrete class; any other implementation
				// throws ClassCastException, which the catch below turns into a null result.
				MessagingServiceImpl messagingServiceImpl = (MessagingServiceImpl) messagingModuleManager.getMessagingService();
				StagedMessageVO stagedMessage = messagingServiceImpl.sendMessage(subscriberMessage);

				// The staged message's text is what onPostExecute sees as success; it is only
				// logged, never parsed.
				response = stagedMessage.getMessage();
				Log.v("Response", response);
			}
			catch ( Exception e ) 
			{
				e.printStackTrace();
				return null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the isAdded check, so the progress dialog is closed even when the
			// form was left during the send.
			dismissDialogOnTop(progress);
			// The form may have been left while the answers were sent; there is nothing to show
			// the result over then.
			if (!isAdded()) return;
			// A non-null response means the send succeeded; both dialogs use request code 1 with
			// this fragment as the target and differ only in title and text.
			if (result != null) {
				DialogFragment dialog = MyAlertDialogFragment.newInstance(EvaluationFragment.this, 1, getString(R.string.cash_carry__payment_dialog_title),"Answers were sent", getString(android.R.string.ok), null);
				showDialogOnTop(dialog);
			} else {
				DialogFragment dialog = MyAlertDialogFragment.newInstance(EvaluationFragment.this, 1, getString(R.string.stencil__dialog_Error),"Answers were not sent", getString(android.R.string.ok), null);
				showDialogOnTop(dialog);
			}

			// The form is closed after either outcome, so a failed send loses the typed answers
			// and the user has to reopen and refill the form.
			getFragmentManager().popBackStack();
		}
	}
	
	/**
	 * Used in onViewCreated to read the application and account codes from resources.
	 */
	@Inject
	private Application application;
	/**
	 * View fields are null until onViewCreated binds them, and they are read by onClick and
	 * findInformationProfile. Each RadioGroup holds one option question, and the RadioButtons next
	 * to it are that question's options.
	 */
	private RadioGroup dsaEvaluationQuestion1;
	private RadioButton dsaEvaluationQuestion1Option1;
	private RadioButton dsaEvaluationQuestion1Option2;
	private RadioButton dsaEvaluationQuestion1Option3;
	private RadioButton dsaEvaluationQuestion1Option4;
	private RadioButton dsaEvaluationQuestion1Option5;
	private PopupEditText dsaEvaluationQuestion1Comments;
	private RadioGroup dsaEvaluationQuestion2;
	private RadioButton dsaEvaluationQuestion2Option1;
	private RadioButton dsaEvaluationQuestion2Option2;
	private RadioButton dsaEvaluationQuestion2Option3;
	private RadioButton dsaEvaluationQuestion2Option4;
	private RadioButton dsaEvaluationQuestion2Option5;
	private PopupEditText dsaEvaluationQuestion2Comments;
	private RadioGroup dsaEvaluationQuestion3;
	private RadioButton dsaEvaluationQuestion3Option1;
	private RadioButton dsaEvaluationQuestion3Option2;
	private RadioButton dsaEvaluationQuestion3Option3;
	private PopupEditText dsaEvaluationQuestion3Comments;
	private RadioGroup dsaEvaluationQuestion4;
	private RadioButton dsaEvaluationQuestion4Option1;
	private RadioButton dsaEvaluationQuestion4Option2;
	private RadioButton dsaEvaluationQuestion4Option3;
	private PopupEditText dsaEvaluationQuestion4Comments;
	private RadioGroup dsaEvaluationQuestion5;
	private RadioButton dsaEvaluationQuestion5Option1;
	private RadioButton dsaEvaluationQuestion5Option2;
	private RadioButton dsaEvaluationQuestion5Option3;
	private PopupEditText dsaEvaluationQuestion5Comments;
	private RadioGroup dsaEvaluationQuestion6;
	private RadioButton dsaEvaluationQuestion6Option1;
	private RadioButton dsaEvaluationQuestion6Option2;
	private RadioButton dsaEvaluationQuestion6Option3;
	private PopupEditText dsaEvaluationQuestion6Comments;
	/**
	 * Fields for the six free-text questions; 11 and 12 are prefilled by findInformationProfile,
	 * and the user can edit them before onClick reads them.
	 */
	private PopupEditText dsaEvaluationQuestion7Comments;
	private PopupEditText dsaEvaluationQuestion8Comments;
	private PopupEditText dsaEvaluationQuestion9Comments;
	private PopupEditText dsaEvaluationQuestion10Comments;
	private PopupEditText dsaEvaluationQuestion11Comments;
	private PopupEditText dsaEvaluationQuestion12Comments;
	
	/**
	 * Prefills question 11 with "first last" and question 12 with the company extension, or an
	 * empty string if the extension is missing. First "Ann" and last "Lee" give "Ann Lee"; a null
	 * part shows as "null" through string concatenation. On a LeapException the error is printed
	 * and both fields keep their layout text.
	 */
	private void findInformationProfile()
	{
		try {
			Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
			dsaEvaluationQuestion11Comments.setText(profile.firstName + " " + profile.lastName);

			ExtensionVO extensionCompany = profile.findExtension("company", applicationCode, accountCode);
			dsaEvaluationQuestion12Comments.setText(extensionCompany != null ? extensionCompany.getValue() : "");
		} catch (LeapException e) {
			e.printStackTrace();
		}
	}
}
