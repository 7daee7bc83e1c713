package com.nordenia.dsa.auth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Walks the sign-in screens as a user does, against the replacement server. */
public abstract class AuthFlow {

    private static final AtomicInteger USERS = new AtomicInteger();

    @Before
    public void startServerAndGrantPermissions() {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** An e-mail no other test has used against the shared server. */
    static String newEmail(String name) {
        return name + "." + System.nanoTime() + "." + USERS.incrementAndGet() + "@example.com";
    }

    static SplashActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, main).setup().get();
    }

    /** Runs the main looper, letting background tasks run, until the condition holds (30 s at most). */
    static void waitUntil(Condition condition) {
        for (int i = 0; i < 1500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that {@code from} starts next, which must be of the given class, started as the system does. */
    static <T extends Activity> T next(final Activity from, Class<T> expected) {
        waitUntil(new Condition() {
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        if (intent.getComponent() == null) {
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                    .getComponentInfo().getComponentName());
        }
        Class<?> started;
        try {
            started = Class.forName(intent.getComponent().getClassName(), false, expected.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        assertTrue(started.getName() + " is no " + expected.getName(), expected.isAssignableFrom(started));
        return expected.cast(Robolectric.buildActivity(started.asSubclass(Activity.class), intent).setup().get());
    }

    /** The text of the alert shown last, once one is shown. */
    static String alertMessage() {
        waitUntil(new Condition() {
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds();
    }
}
