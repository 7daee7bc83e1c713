/*
 * Drives MobileLibraryManagerImpl's activity tracking on Robolectric's main looper and counts the
 * lockApp calls made by its timeout listener. The profile is marked logged in first. Each round
 * stops the activity, advances the looper clock and starts the activity again, so the gap between
 * stop and start decides whether the app locks.
 */
package com.nordenia.leaplibrary;

import android.app.Activity;
import android.os.SystemClock;

import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.MobileLibraryManagerImpl;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Coming back to the front after more than the session timeout, while logged in, locks the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    private int locks;

    @Test
    public void locksOnlyAfterTheTimeout() {
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        new ProfileServiceImpl().setLogged(true);
        MobileLibraryManagerImpl manager = (MobileLibraryManagerImpl) MobileLibraryFactory.getInstance();
        manager.setTimeoutListener(new MobileLibraryManagerImpl.TimeOutListener() {
            @Override
            public void lockApp() {
                locks++;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        manager.trackActivityStart(activity);
        manager.trackActivityStop(activity);
        // Nine minutes in the background must not lock, so this check holds only while
        // SESSION_TIMEOUT is longer than nine minutes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        manager.trackActivityStart(activity);
        assertEquals(0, locks);

        manager.trackActivityStop(activity);
        // One millisecond past SESSION_TIMEOUT, the next start calls lockApp exactly once, which
        // raises locks from 0 to 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(MobileLibraryManagerImpl.SESSION_TIMEOUT + 1));
        manager.trackActivityStart(activity);
        assertEquals(1, locks);
    }
}
