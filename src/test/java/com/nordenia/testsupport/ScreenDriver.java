package com.nordenia.testsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the areas' test flows share to drive screens under Robolectric: the main looper, waiting
 * for background work, the alert shown last, and the activity a screen starts.
 */
public abstract class ScreenDriver {

    protected ScreenDriver() {
    }

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background work run, until the condition holds (30 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The alert shown last, once one shows (not a progress dialog). */
    public static AlertDialog alert() {
        waitUntil(new Condition() {
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String alertMessage() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    public static void clickAlert(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    /** The activity that {@code from} starts next, which must be of the given class, started as the system does. */
    public static <T extends Activity> T next(final Activity from, Class<T> expected) {
        waitUntil(new Condition() {
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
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

    /** A condition to wait for. */
    public interface Condition extends Callable<Boolean> {
        boolean holds();

        default Boolean call() {
            return holds();
        }
    }
}
