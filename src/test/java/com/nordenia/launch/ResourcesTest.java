package com.nordenia.launch;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Fails when the build stops giving the app its manifest and resources, or the leap library's pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void leapLibraryIdsResolveToTheirTexts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.nordenia.dsa.phone.salesfactor", context.getPackageName());
        assertEquals("The PIN is required.", context.getString(com.nordenia.leaplibrary.R.string.LFDK_ERROR__PIN_REQUIRED));
        assertEquals(context.getString(com.nordenia.dsa.phone.salesfactor.R.string.app_name),
                context.getString(com.nordenia.leaplibrary.R.string.app_name));
    }
}
