package com.nordenia.stencil.lib.core.director;

import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.core.director.callback.StopCallback;

/**
 * Starts and stops the platform session. start fires exactly one of its callbacks.
 */
public interface DirectorService {

    public void start(StartCallback callback);

    public void stop(StopCallback callback);

    public SubscriberInfoVO getLastSubscriberLoggedIn();
}
