/*
 * Checks MessagingServiceImpl against a started test server. setUp registers a handler for the
 * type TestSum that adds the integer fields A and B and replies with Sum. It then initialises the
 * library on the Robolectric application and takes the messaging service from
 * MessagingModuleManager. Each test builds a SubscriberMessageVO through message(), sends it, and
 * checks either the decoded reply or the code of the LeapException thrown.
 */
package com.nordenia.leaplibrary;

import com.google.gson.JsonObject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.messaging.api.MessagingModuleManager;
import com.nordenia.leaplibrary.messaging.api.vo.SubscriberMessageVO;
import com.nordenia.leaplibrary.messaging.impl.MessagingServiceImpl;
import com.nordenia.stubs.server.MessageHandler;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** A message sent through MessagingServiceImpl reaches the handler of its type, and its reply comes back. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private MessagingServiceImpl messaging;

    @Before
    public void setUp() {
        PlatformServer server = TestServer.start();
        // The handler reads A and B with getAsInt, so a TestSum message needs both as numbers. The
        // reply is a new object that holds only Sum.
        server.register("TestSum", new MessageHandler() {
            @Override
            public JsonObject handle(JsonObject message, PlatformServer server) {
                JsonObject reply = new JsonObject();
                reply.addProperty("Sum", message.get("A").getAsInt() + message.get("B").getAsInt());
                return reply;
            }
        });
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        messaging = (MessagingServiceImpl) new MessagingModuleManager().getMessagingService();
    }

    private SubscriberMessageVO message(String type, String content) {
        SubscriberMessageVO vo = new SubscriberMessageVO();
        vo.setId("1");
        vo.setMessageType(type);
        vo.setTtl(0);
        vo.setMessageEncoding("json");
        vo.setContent(content);
        vo.setPostedAt(new Date());
        return vo;
    }

    @Test
    public void replyOfTheHandlerComesBack() throws Exception {
        // The content {A:2,B:3} reaches the TestSum handler, which replies with Sum 2 + 3 = 5.
        // getMessage carries that reply as JSON text, so it is parsed before Sum is read.
        String reply = messaging.sendMessage(message("TestSum", "{\"A\":2,\"B\":3}")).getMessage();
        assertEquals(5, new JSONObject(reply).getInt("Sum"));
    }

    @Test
    public void unknownTypeIsAnError() {
        try {
            messaging.sendMessage(message("NoSuchType", "{}"));
            fail();
        } catch (LeapException e) {
            assertEquals(PlatformServer.UNKNOWN_MESSAGE_TYPE, e.code);
        }
    }
}
