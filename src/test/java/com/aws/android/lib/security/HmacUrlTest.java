/*
 * Checks that HmacUrl.AddAuthenticationParameters keeps the URL's path and its query value a=1,2,
 * and adds authid, timestamp and hash parameters. The hash is checked as the Base64 HMAC-SHA256,
 * keyed by the secret, of the method, path, an empty line, the timestamp, then the query name and
 * value, each on its own line.
 */
package com.aws.android.lib.security;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmacUrlTest {

    @Test
    public void signsWithOneQueryAndAuthParameters() throws Exception {
        URL signed = HmacUrl.AddAuthenticationParameters("me", "secret", "GET", "",
                new URL("http://h.example/v1/x?a=1,2"));

        // A limit of -1 keeps a trailing empty part, so a stray second '?' gives three parts and
        // fails the length check.
        String[] parts = signed.toString().split("\\?", -1);
        assertEquals(2, parts.length);
        assertEquals("http://h.example/v1/x", parts[0]);
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : parts[1].split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Four entries are a, authid, timestamp and hash, each compared after URL-decoding.
        assertEquals(4, query.size());
        assertEquals("me", query.get("authid"));
        assertEquals("1,2", query.get("a"));

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA256"));
        // The timestamp the signer chose is reused, so the expected hash does not depend on the
        // clock.
        String data = "GET\n/v1/x\n\n" + query.get("timestamp") + "\na\n1,2";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8"))), query.get("hash"));
    }
}
