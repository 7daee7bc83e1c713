/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric.
 * Because Robolectric only records started intents, it follows each activity that the current one
 * starts and builds that too. Only the last screen in that chain is printed by print and drawn by
 * save. Each early return prints its reason and ends the test without failing it.
 */
package com.nordenia.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part and no more. It finds the launcher activity in the
 * manifest, starts it, lets it run, prints the view tree and saves target/screenshots/&lt;Activity&gt;.png.
 * Excluded from the normal test run; run with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The search is limited to this app's package, so another package's launcher cannot be
        // picked; when several match, the first is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("LaunchApp: the manifest names no launcher activity yet; nothing started.");
            return;
        }
        // The user accepts the permission prompts: every permission the manifest asks for.
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Granted before the activity is built, so permission checks made during start-up already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("LaunchApp: the launcher " + name + " does not compile yet; nothing started.");
            return;
        }
        // The launch intent is passed in, so the activity sees the same action and category a
        // launcher would send.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Fifty rounds of idling the main looper with 100 ms sleeps give background threads about
        // five seconds to post their results back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Activity shown = activity;
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Stops at the first screen that starts nothing, or starts an intent with no explicit
        // component. Each screen found is built from its own intent and given about three seconds.
        while (next != null && next.getComponent() != null) {
            System.out.println("LaunchApp: " + shown.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            next = shadowOf(shown).getNextStartedActivity();
        }
        View root = shown.getWindow().getDecorView();
        print(root, "");
        save(root, shown.getClass().getSimpleName());
    }

    private static void print(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Resource lookup fails for ids that have no entry name, and such views are then
            // printed without one.
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        // A visible TextView with id title and text Hi prints as TextView @title "Hi"; any other
        // visibility adds (gone) or (invisible).
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + vis);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // A root that was never laid out reports zero size, so the bitmap falls back to 480 by
        // 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is relative to the working directory and is created if it is missing.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LaunchApp: saved " + file.getPath());
    }
}
