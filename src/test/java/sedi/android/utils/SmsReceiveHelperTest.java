/*
 * Checks under Robolectric that SmsReceiveHelper passes codes from received SMS broadcasts to its
 * callback only between start and stop, and only while RECEIVE_SMS is granted. Each received
 * message is expected to add one code to the shared list: "1234" with the helper's own pattern,
 * "12-34" after setRegexForMessage, and none after stop. A second helper started without the
 * permission adds nothing, so the size stays at 2.
 */
package sedi.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiveHelperTest {
    // SMS-DELIVER: no SMSC, from +79001234567, GSM 7-bit, sent 2026-12-16 23:39:00, body "Code: 12-34".
    private static final String PDU = "00040B919700214365F70000622161329300000BC337B9AC03C564AD190D";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> codes = new ArrayList<>();

    @Test
    public void receivesCodesWhileStartedAndOnlyWithThePermission() {
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        SmsReceiveHelper helper = new SmsReceiveHelper(app, codes::add);
        helper.start();
        receiveSms();
        helper.setRegexForMessage("[^0-9-]");
        receiveSms();
        helper.stop();
        receiveSms();
        assertEquals(Arrays.asList("1234", "12-34"), codes);

        shadowOf(app).denyPermissions("android.permission.RECEIVE_SMS");
        new SmsReceiveHelper(app, codes::add).start();
        receiveSms();
        assertEquals(2, codes.size());
    }

    private void receiveSms() {
        // Sends the PDU as the "pdus" extra in 3gpp format, then idles the main looper so any
        // registered receiver has run before the caller asserts.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{HexFormat.of().parseHex(PDU)})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
