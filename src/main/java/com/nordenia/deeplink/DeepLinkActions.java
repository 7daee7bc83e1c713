/*
 * Turns campaign actions into screen launches: requestActions passes each action, in list order,
 * to requestAction, which builds an Intent naming the module class inside the injected Application
 * and copies every parameter in as a string extra. The two other callbacks only log.
 */
package com.nordenia.deeplink;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.deeplink.entity.Action;
import com.nordenia.deeplink.entity.Content;

import java.util.List;
import java.util.Map;

/**
 * Runs a campaign's actions: the action "open" starts the screen its module names (an activity of this
 * program), with the action's parameters as extras.
 */
@Singleton
public class DeepLinkActions implements DeepLinkCallback {

	public static final String OPEN = "open";

	@Inject
	private Application application;

	@Override
	public void processContent(Content content) {
		Log.i("DeepLinkActions", "campaign stored with " + (content.actions == null ? 0 : content.actions.size()) + " actions");
	}

	@Override
	public void requestAction(Action action) {
		// Anything other than an "open" action with a module is logged and skipped, so one
		// unusable action does not stop the rest of a batch.
		if (!OPEN.equals(action.action) || action.module == null) {
			Log.w("DeepLinkActions", "no screen for action " + action.action);
			return;
		}
		// The Application is not an Activity, so the new-task flag is required for startActivity
		// to accept the intent.
		Intent intent = new Intent().setClassName(application, action.module).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (action.parameters != null) {
			for (Map.Entry<String, String> parameter : action.parameters.entrySet()) {
				intent.putExtra(parameter.getKey(), parameter.getValue());
			}
		}
		application.startActivity(intent);
	}

	@Override
	public void requestActions(List<Action> actions) {
		for (Action action : actions) {
			requestAction(action);
		}
	}

	@Override
	public void processError(String message) {
		Log.w("DeepLinkActions", message);
	}
}
