/*
 * Checks two rules the app relies on: the PIN is kept as its SHA-256 in lowercase hex, and the
 * card gateway task turns the test server's replies into a code, a card key, a message or an
 * error. Each gateway request is built with the same three credentials followed by the caller's
 * own pairs. The request runs on the test thread through call(), so its result or exception
 * reaches the test directly.
 */
package com.nordenia.shopfactor;

import com.nordenia.gateway.ipayment.entity.ResponseIPayment;
import com.nordenia.gateway.ipayment.task.IPGatewayTask;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.testsupport.TestServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The PIN hash the app stores, and the card gateway's replies as the app parses them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aPinIsStoredAsItsSha256InLowercaseHex() throws Exception {
        // The expected value is 64 lowercase hex characters, which is 32 bytes written as two
        // digits each.
        assertEquals("dec58ab7d7f9fb6bd366cea633274ef3632f8eaa823bf811c14bed255d60e339", SHA2.createHash("135790"));
    }

    /**
     * The varargs must come as name, value, name, value. An odd count throws
     * ArrayIndexOutOfBoundsException on params[i + 1].
     */
    private static ResponseIPayment gateway(String type, String... params) throws Exception {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("UserName", "springhill"));
        list.add(new BasicNameValuePair("Password", "sh-pass"));
        list.add(new BasicNameValuePair("Vendor", "vendor-1"));
        for (int i = 0; i < params.length; i += 2) list.add(new BasicNameValuePair(params[i], params[i + 1]));
        // call() runs the request on this thread and returns the parsed reply, so no background
        // work needs waiting for.
        return new IPGatewayTask(RuntimeEnvironment.getApplication(), null, type, "http://127.0.0.1:18080/ipayment?", list).call();
    }

    @Test
    public void gatewayRepliesGiveTheCodeTheCardKeyAndTheRefusal() throws Exception {
        // The gateway URL points at the local test server, so it must be running before any
        // request.
        TestServer.start();
        ResponseIPayment added = gateway("AddRecurringCreditCard", "CcAccountNum", "4111111111111111", "CcExpdate", "12-2031");
        assertEquals("OK", added.code);
        // The key itself is passed as the failure message, so a non-numeric key shows up in the
        // report.
        assertTrue(added.ccInfoKey, added.ccInfoKey.matches("\\d+"));
        ResponseIPayment charged = gateway("ProcessCreditCard", "CcInfoKey", added.ccInfoKey, "Amount", "34.04");
        assertEquals("OK", charged.code);
        assertEquals("APPROVED", charged.message);
        // Key "999" was never issued by AddRecurringCreditCard, so the server refuses it with a
        // Fail code and an error text.
        ResponseIPayment refused = gateway("ProcessCreditCard", "CcInfoKey", "999", "Amount", "34.04");
        assertEquals("Fail", refused.code);
        assertEquals("Unknown card", refused.error);
    }

    @Test
    public void aGatewayThatCannotBeReachedFailsTheRequest() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves
        // nothing listening there. The connection is therefore refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        IPGatewayTask task = new IPGatewayTask(RuntimeEnvironment.getApplication(), null, "ProcessCreditCard",
                "http://127.0.0.1:" + port + "/ipayment?", new ArrayList<BasicNameValuePair>());
        assertThrows(IOException.class, task::call);
    }
}
