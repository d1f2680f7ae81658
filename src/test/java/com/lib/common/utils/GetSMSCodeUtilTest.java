package com.lib.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The verification code is taken from an SMS that starts with the app's signature. */
public class GetSMSCodeUtilTest {

    @Test
    public void codeFollowsTheSignature() {
        // The last argument is the code's length: the four characters right after the signature.
        assertEquals("4821", GetSMSCodeUtil.getCodeFromeSMS("【美丽家园】4821（登录验证码），5分钟内有效", "【美丽家园】", 4));
        // too short to hold a code
        assertEquals("", GetSMSCodeUtil.getCodeFromeSMS("【美丽家园】48", "【美丽家园】", 4));
    }
}
