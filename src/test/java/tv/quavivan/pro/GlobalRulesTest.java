/*
 * Checks Global's static settings and helpers under Robolectric without opening a screen: address
 * building, EPG time conversion, restoring a stored server from preferences, and opening an
 * encrypted reply. Each test sets the static fields it reads. Tests that change process-wide state
 * put it back when they finish, because that state outlives the test.
 */
package tv.quavivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.TimeZone;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.quavivan.pro.Helpers.Decrypt;
import tv.quavivan.pro.Helpers.Global;
import tv.quavivan.pro.Helpers.StreamUtils;

/** The rules the screens' requests rest on: addresses, EPG times, the server fallback and the reply cipher. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRulesTest {

    @Test
    public void playerApiUrlIsWholeWithOrWithoutAScheme() {
        Global.port = "8080";
        Global.host = "panel.test";
        assertEquals("http://panel.test:8080/player_api.php?username=u", StreamUtils.appendTo(new StringBuilder(), "?username=u").toString());
        // Host with a scheme and a trailing slash: the scheme appears once and the slash is
        // dropped before :8080.
        Global.host = "http://panel.test/";
        assertEquals("http://panel.test:8080/player_api.php", Global.buildPlayerApiUrl());
        // Removing the /api/reg_v2.0.php suffix must leave exactly the base that was passed in.
        assertEquals("http://a.test", Global.buildRegUrl("http://a.test").replace("/api/reg_v2.0.php", ""));
    }

    @Test
    public void epgTimesMoveFromTheServersZoneToTheDevices() {
        TimeZone device = TimeZone.getDefault();
        // Berlin is UTC+2 in July and UTC+1 in January, while Dubai stays UTC+4. So 12:00 in Dubai
        // becomes 10:00, and 02:30 on the first of January becomes 23:30 the evening before,
        // crossing the date.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2026-07-01 10:00:00", Global.convertToLocalDateTime("2026-07-01 12:00:00", "Asia/Dubai"));
            assertEquals("23:30", Global.convertToLocalTime("2026-01-01 02:30:00", "Asia/Dubai"));
            assertEquals("2025-12-31 23:30:00", Global.convertToLocalDateTime("2026-01-01 02:30:00", "Asia/Dubai"));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void fallbackWalksTheStoredServersInTurn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // xcindex 1 selects the second saved link, and restoreXcLink reads back the line user and
        // password saved alongside it.
        context.getSharedPreferences("MKProTvPref", 0).edit().putString("line_user", "demo")
                .putString("line_password", "demo123").putInt("xcindex", 1).apply();
        Global.saveXcLinks(new JSONArray("[{\"host\":\"http://a.test\",\"port\":\"1\"},"
                + "{\"host\":\"http://b.test\",\"port\":\"2\",\"timezone\":\"Europe/London\"},{\"host\":\"http://c.test\",\"port\":\"3\"}]"));
        // With three links saved, index 1 answers true and index 2 answers false.
        assertTrue(Global.hasXcLinkAt(1));
        assertFalse(Global.hasXcLinkAt(2));
        Global.restoreXcLink(context);
        // Restoring index 1 takes b.test with port 2 and that link's own timezone. The line user
        // lands in Global.password and the line password in Global.baseUrl.
        assertEquals("http://b.test:2", Global.getServerAddress());
        assertEquals("Europe/London", Global.timeZoneId);
        assertEquals("demo", Global.password);
        assertEquals("demo123", Global.baseUrl);
        // Saves null in place of the three links before returning, since Global is static and
        // shared by every later test in the run.
        Global.saveXcLinks(null);
    }

    @Test
    public void activationDataOpensWithTheSharedKey() throws Exception {
        String json = "[{\"user\":[{\"status\":\"false\",\"data\":\"refused\"}]}]";
        // Encrypts with JNCryptor under Decrypt.KEY and Base64-encodes the result, which is the
        // form Decrypt.decrypt must turn back into the exact JSON.
        String data = java.util.Base64.getEncoder().encodeToString(
                new AES256JNCryptor().encryptData(json.getBytes("UTF-8"), Decrypt.KEY.toCharArray()));
        assertEquals(json, Decrypt.decrypt(data));
    }
}
