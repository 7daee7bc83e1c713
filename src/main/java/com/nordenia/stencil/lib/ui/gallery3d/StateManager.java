/*
 * Keeps the pages of an activity on a stack: startState builds a page by reflection, runs its
 * onCreate and then pushes it, so the newest page is the top. Only the top page's data survives
 * saveState, and restoreFromState rebuilds a single PhotoPage from it.
 */
package com.nordenia.stencil.lib.ui.gallery3d;

import android.os.Bundle;

import java.util.Stack;

/**
 * The stack of page viewers of an {@link AbstractGalleryActivity}; the top one is on screen.
 */
public class StateManager {
    private static final String KEY_TOP_STATE = "gallery-top-state";

    private final AbstractGalleryActivity activity;
    private final Stack<PhotoPage> stack = new Stack<PhotoPage>();

    public StateManager(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    public Stack<PhotoPage> getStacks() {
        return stack;
    }

    public void startState(Class<? extends PhotoPage> klass, Bundle data) {
        PhotoPage page;
        try {
            // The page class needs a no-argument constructor it can reach; either reflection
            // failure becomes an IllegalArgumentException carrying the class name.
            page = klass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(klass.getName(), e);
        }
        page.onCreate(activity, data);
        stack.push(page);
    }

    public PhotoPage getTopState() {
        // Throws EmptyStackException when no page has been started.
        return stack.peek();
    }

    public void saveState(Bundle outState) {
        if (!stack.isEmpty()) {
            outState.putBundle(KEY_TOP_STATE, stack.peek().getData());
        }
    }

    public void restoreFromState(Bundle savedState) {
        Bundle data = savedState.getBundle(KEY_TOP_STATE);
        if (data != null) {
            startState(PhotoPage.class, data);
        }
    }
}
