package com.lanvilia.dmfa.main.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class Base64Test
{
    @Test
    public void basicAuthorizationHeaderHasNoLineBreakAndDecodesBack() throws Exception
    {
        // long enough that a wrapping encoder would break the line after 76 characters
        String auth = "a.rather.long.user.name@example.org:and a password that is long as well";

        // built as the download tasks build it
        String header = "Basic " + Base64.encodeToString(auth.getBytes(), 0);

        assertFalse(header.contains("\n"));
        assertFalse(header.contains("\r"));
        // openConnection does not connect, so no server has to answer.
        HttpURLConnection conexion = (HttpURLConnection) new URL("http://127.0.0.1:8089/file.zip").openConnection();
        // rejects a value with a line break (IllegalArgumentException), which would end the download
        conexion.setRequestProperty("Authorization", header);
        // Decoding with Android's Base64 checks that the standard alphabet was used and that the
        // value round-trips.
        assertEquals(auth, new String(android.util.Base64.decode(header.substring("Basic ".length()), android.util.Base64.DEFAULT)));
    }
}
