/*
 * Handles SMS broadcasts by rebuilding each message from the pdus extra; for bodies containing the
 * bracketed tag it asks GetSMSCodeUtil for a code with argument 4 and posts any non-empty result
 * as GetSMSCodeEvent on the default EventBus.
 */
package com.lib.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage

import com.lib.common.event.GetSMSCodeEvent
import com.lib.common.utils.GetSMSCodeUtil
import com.socks.library.KLog

import org.greenrobot.eventbus.EventBus

class MSMReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // A null intent or missing extra makes this cast of null throw, which the catch below
            // absorbs.
            val objArr = intent?.extras?.get("pdus") as Array<Any>
            for (obj in objArr) {
                val smsMessage = SmsMessage.createFromPdu(obj as ByteArray)
                //信息内容
                val msg = smsMessage.displayMessageBody
                if (msg != null) {
                    if (msg.contains("【美丽家园】")) {
                        val keyMsg = "【美丽家园】"
                        val code = GetSMSCodeUtil.getCodeFromeSMS(msg, keyMsg, 4)
                        // Null or empty results are dropped, so subscribers only see usable codes.
                        if (!code.isNullOrEmpty()) {
                            EventBus.getDefault().post(GetSMSCodeEvent(code))
                        }
                    }
                }
                //信息来源
                val sender = smsMessage.originatingAddress
                KLog.i("wk", "来自==>${sender}")
            }
        } catch (e: Exception) {
            // Every failure is printed and swallowed, so a bad broadcast never crashes the
            // receiver.
            e.printStackTrace()
        }
    }
}
