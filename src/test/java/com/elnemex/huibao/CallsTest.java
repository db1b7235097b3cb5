/*
 * Signs a new user in, starts the XMPP service under Robolectric and checks that starting a
 * meeting through /meeting/meetingStart comes back to the app as MEETING_OPER broadcasts. The
 * receiver is registered before the service starts. The meeting is posted only once
 * Constants.connection reports authenticated, so each message pushed after the start can be
 * collected in arrival order.
 */
package com.elnemex.huibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elnemex.huibao.bean.Constants;
import com.elnemex.huibao.service.XMPPServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Calls and meetings, with the exchange stand-in pushing over prosody. */
public class CallsTest extends AppTest {

    @Test
    public void meetingMessagesArriveAsBroadcasts() throws Exception {
        String phone = newUser("abc123");
        SignInTest.login(phone, "abc123");
        final List<String> messages = new ArrayList<String>();
        // Stores the message extra of each MEETING_OPER broadcast in arrival order; the waitFor
        // condition and the assertions read this list.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("MEETING_OPER"));
        Robolectric.buildService(XMPPServices.class).create().startCommand(0, 1);
        waitFor(() -> Constants.connection != null && Constants.connection.isAuthenticated());

        post("/meeting/meetingStart", "session", Constants.SESSION, "is_record", "0", "start_type", "0",
                "json", "[{\"name\":\"张伟\",\"number\":\"13800000011\"}]");
        // At least three messages are awaited. The first must parse as JSON with type meeting, and
        // the member's number must appear in one of them.
        waitFor(() -> messages.size() >= 3);
        JSONObject first = new JSONObject(messages.get(0));
        assertEquals("meeting", first.getString("type"));
        assertTrue(messages.toString().contains("13800000011"));
    }
}
