package com.nordenia.dsa.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Walks the sign-in screens as a user does, against the replacement server. */
public abstract class AuthFlow extends ScreenDriver {

    private static final AtomicInteger USERS = new AtomicInteger();

    @Before
    public void startServerAndGrantPermissions() {
        TestServer.start();
        grantPermissions();
    }

    /** An e-mail no other test has used against the shared server. */
    static String newEmail(String name) {
        return name + "." + System.nanoTime() + "." + USERS.incrementAndGet() + "@example.com";
    }

    static SplashActivity launch() {
        return launcher().setup().get();
    }

    /** The splash screen as the launcher starts it, not yet created. */
    static ActivityController<SplashActivity> launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, main);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
