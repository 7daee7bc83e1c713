package com.nordenia.stencil.lib.core.utils;

import java.util.Observable;

/**
 * An Observable that tells its observers every time it is fired.
 */
public class Notifier extends Observable {

    public void fire(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
