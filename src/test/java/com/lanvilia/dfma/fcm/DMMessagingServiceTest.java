package com.lanvilia.dfma.fcm;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/**
 * The service logs what Firebase hands it on System.out (a device's log under the tag System.out).
 */
@RunWith(RobolectricTestRunner.class)
public class DMMessagingServiceTest
{
    @Test
    public void messagesWithAndWithoutANotificationAreLogged() throws Exception
    {
        // Firebase creates the service from the manifest and hands it each message
        DMMessagingService service = Robolectric.buildService(DMMessagingService.class).create().get();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Saved so the real System.out comes back even if a call throws.
        PrintStream out = System.out;
        // Autoflush puts every printed line in the buffer before it is read.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try
        {
            service.onMessageReceived(new RemoteMessage("sender-1", "Hello"));
            service.onMessageReceived(new RemoteMessage("sender-2", null));
        }
        finally
        {
            System.setOut(out);
        }
        String text = log.toString("UTF-8");
        assertTrue(text, text.contains("From :sender-1 - Message Hello"));
        // The message with a null body is logged twice, once as null and once as NULL; both forms
        // are checked.
        assertTrue(text, text.contains("FIREBASE - null"));
        assertTrue(text, text.contains("From :sender-2 - Message NULL"));
    }
}
