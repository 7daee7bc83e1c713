package com.nordenia.testsupport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.shopfactor.data.Affiliate;
import com.nordenia.shopfactor.ui.SchoolActivity;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.ui.poll.PollDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the areas' test flows share to drive screens under Robolectric: the permissions and the
 * feeds the splash screen brings, the shop's start, the drawer, the main looper, waiting for
 * background work, the alert shown last, and the activity a screen starts.
 */
public abstract class ScreenDriver {

    protected ScreenDriver() {
    }

    /** The permissions the splash screen asks for, granted as the user does. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The Purchase clearance on the subscriber's server record, as a paying user has it (test code only). */
    public static void assignPurchase(JsonObject subscriber) {
        JsonObject clearance = new JsonObject();
        clearance.addProperty("Realm", "Purchase");
        clearance.addProperty("Action", "Assign");
        clearance.addProperty("ExpiresAt", "2099-01-01T00:00:00");
        JsonArray clearances = new JsonArray();
        clearances.add(clearance);
        subscriber.add("Clearances", clearances);
    }

    /** Brings the feeds from the server, as the splash screen does; fails when the start fails. */
    public static void syncFeeds() {
        final boolean[] done = {false};
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DirectorService.class).start(new StartCallback() {
            public void startSuccess() {
                done[0] = true;
            }

            public void startFailed(LeapError error) {
                throw new AssertionError("sync failed: " + error.description);
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** The shop's launcher entry of the manifest (SchoolActivity), started as the launcher does, with its school list loaded. */
    public static SchoolActivity shopLauncher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (SchoolActivity.class.getName().equals(found.activityInfo.name)) {
                final SchoolActivity shop = Robolectric.buildActivity(SchoolActivity.class, main).setup().get();
                waitUntil(new Condition() {
                    public boolean holds() {
                        return schools(shop).getAdapter() != null;
                    }
                });
                return shop;
            }
        }
        throw new AssertionError("no launcher entry for the shop");
    }

    public static ListView schools(Activity shop) {
        return (ListView) shop.findViewById(R.id.shopfactor__schools_list);
    }

    /** Picks the school of that name and taps Continue, which leads to the first-time screen. */
    public static FirstTimeActivity pickSchool(SchoolActivity shop, String name) {
        ListView list = schools(shop);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Affiliate) list.getAdapter().getItem(i)).Name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shop.findViewById(R.id.shopfactor__schools_continue_button).performClick();
                return next(shop, FirstTimeActivity.class);
            }
        }
        throw new AssertionError("no school " + name);
    }

    /**
     * The shop's start of a new shopper: the shop's launcher, the school picked, then on without an
     * account; the app signs the shopper up anonymously and opens the shell, which registers the
     * school's campaign.
     */
    public static WSHMainActivity openShop(String school) {
        FirstTimeActivity firstTime = pickSchool(shopLauncher(), school);
        firstTime.findViewById(R.id.firsttime_anonymous).performClick();
        final WSHMainActivity shell = next(firstTime, WSHMainActivity.class);
        waitUntil(new Condition() {
            public boolean holds() {
                return shell.getSharedPreferences("Session", 0).getBoolean("campaignSetted", false);
            }
        });
        return shell;
    }

    /** Taps the drawer row of this kind (row 0 is the header). */
    public static void openRow(Activity main, Class<?> kind) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            if (kind.isInstance(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return;
            }
        }
        fail("no drawer row " + kind.getSimpleName());
    }

    /** The app's one poll dialog, taken back from an earlier test's screen that may still hold it. */
    public static PollDialogFragment freshPollDialog() {
        PollDialogFragment poll = PollDialogFragment.getInstance();
        if (poll.isAdded()) {
            poll.dismissAllowingStateLoss();
            idle();
        }
        return poll;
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
