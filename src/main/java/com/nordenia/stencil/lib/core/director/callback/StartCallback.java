/*
 * DirectorServiceImpl.start calls startSuccess after a full feed sync, or startFailed with code
 * 318.
 */
package com.nordenia.stencil.lib.core.director.callback;

import com.nordenia.leaplibrary.commons.error.LeapError;

public interface StartCallback {

    public void startSuccess();

    public void startFailed(LeapError error);
}
