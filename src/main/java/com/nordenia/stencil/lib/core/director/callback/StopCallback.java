/*
 * DirectorServiceImpl.stop calls stopSucessful once any feed sync under way has finished.
 */
package com.nordenia.stencil.lib.core.director.callback;

import com.nordenia.leaplibrary.commons.error.LeapError;

public interface StopCallback {

    public void stopSucessful();

    public void stopFailed(LeapError error);
}
