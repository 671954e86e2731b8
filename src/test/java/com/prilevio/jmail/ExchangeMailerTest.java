/*
 * Tests ExchangeMailer end to end against a local Python server process whose stdout is read line
 * by line: the first line carries the endpoint URL and each later line echoes one received mail.
 */
package com.prilevio.jmail;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class ExchangeMailerTest {

    @Test(timeout = 9000)
    public void sendsMailsThroughTheServer() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/ews.py", "0").start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line = out.readLine();
            // The endpoint is everything from the first "http" in that startup line.
            ExchangeMailer mailer = new ExchangeMailer(line.substring(line.indexOf("http")), "user", "secret");
            try {
                // A missing attachment must make the send throw without the server printing a
                // line, since the next readLine expects the Hello mail.
                mailer.sendHtmlMail("c@example.org", "Lost", "x", new String[] {"missing.txt"});
                fail();
            } catch (Exception e) {
            }
            mailer.sendHtmlMail("a@example.org,b@example.org", "Hello", "<b>Hi</b>");
            // The echoed HTML body arrives entity-escaped, and the comma-separated recipient
            // string shows up as two addresses.
            assertTrue(out.readLine().matches(".*>Hello<.*>&lt;b&gt;Hi&lt;/b&gt;<.*>a@example.org<.*>b@example.org<.*"));
            mailer.sendHtmlMail(new String[] {"c@example.org"}, "Files", "Hi", new String[] {"pom.xml"});
            assertTrue(out.readLine().matches(".*>Files<.*>Hi<.*>c@example.org<.*> pom.xml"));
            mailer.close();
            assertNull(mailer.getRawService());
        } finally {
            // Runs even when an assertion fails or the timeout fires.
            server.destroy();
        }
    }
}
