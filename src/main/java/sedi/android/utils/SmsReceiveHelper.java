/*
 * Listens for incoming SMS broadcasts and passes a filtered string from each message body to a
 * callback. The constructor checks the RECEIVE_SMS permission, start registers a receiver at
 * runtime, and stop unregisters it. On each broadcast, the message parts are decoded and joined.
 * Every match of the regex is then removed, and the remainder goes to the callback, or null if
 * nothing is left.
 */
package sedi.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import sedi.android.async.IAction;

public class SmsReceiveHelper {
    private final String TAG = "SmsReceiveHelper";
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private boolean mPermissionIsGranted;

    private Context mContext;
    private IAction<String> mCallback;

    private boolean mIsActive;
    /**
     * The default strips every non-digit, so "Code: 4821" becomes "4821".
     */
    private String mRegex = "[^0-9]";

    public SmsReceiveHelper(Context context, IAction<String> callback) {
        // Without the permission this returns early and leaves mContext and mCallback null;
        // start() then never registers.
        mPermissionIsGranted = enableSmsPermission(context);

        if (!mPermissionIsGranted) {
            Log.e(TAG, "Sms permission is denied");
            return;
        }

        mContext = context;
        mCallback = callback;
    }

    /**
     * The pattern goes to replaceAll, so it names the characters to remove, not the ones to keep.
     * It is read on each receive, so a change applies to the next message.
     */
    public SmsReceiveHelper setRegexForMessage(String regex) {
        mRegex = regex;
        return this;
    }

    public void start() {
        if (!mPermissionIsGranted) {
            return;
        }

        IntentFilter smsIntentFilter = new IntentFilter(ACTION);
        // A priority of 999, near the top of the 1000 limit, puts this receiver ahead of
        // lower-priority receivers of the ordered broadcast.
        smsIntentFilter.setPriority(999);
        mContext.registerReceiver(mSmsReceiver, smsIntentFilter);

        mIsActive = true;
    }

    public void stop() {
        // Calling stop before start, or calling it twice, does nothing.
        if (!mIsActive) {
            return;
        }

        try {
            mContext.unregisterReceiver(mSmsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared even when unregistering throws, so a later stop does not retry.
            mIsActive = false;
        }
    }

    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String messageBody = getMessage(intent.getExtras());
            // This is null when the extras are missing or every character was stripped, and the
            // callback receives that null.
            String smsKey = parseSmsKey(messageBody);
            if (mCallback != null) {
                mCallback.action(smsKey);
            }
        }
    };

    private String parseSmsKey(String messageBody) {
        if (messageBody == null) {
            return null;
        }

        String smsKey = messageBody.replaceAll(mRegex, "");
        return !TextUtils.isEmpty(smsKey) ? smsKey : null;
    }

    private String getMessage(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // The "pdus" extra holds one raw byte array per message part.
        Object[] pdu = (Object[]) bundle.get("pdus");

        // Every part of a multipart message is read, and the bodies are joined in order.
        StringBuilder messageBody = new StringBuilder();
        for (Object part : pdu) {
            // From N_MR1 on, the "3gpp" format is passed explicitly; older releases use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                messageBody.append(SmsMessage.createFromPdu((byte[]) part, "3gpp").getMessageBody());
            } else messageBody.append(SmsMessage.createFromPdu((byte[]) part).getMessageBody());
        }
        return messageBody.toString();
    }

    // Whether the app holds RECEIVE_SMS; without it the helper stays inactive.
    private boolean enableSmsPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED;
    }
}
