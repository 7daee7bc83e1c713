/*
 * Receives the texts of the unread messages from AuthenticatorServiceImpl.getMessagesToUser.
 */
package com.nordenia.stencil.lib.core.authenticator.callback;

import java.util.List;

public interface ReadMessagesToUserCallback {

    public void messagesRead(List<String> messages);
}
