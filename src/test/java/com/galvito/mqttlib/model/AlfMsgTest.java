/*
 * Pins down the byte layout that AlfMsgUtils packs and unpacks. Byte 0 holds the version shifted
 * left by two, with the encryption flag in the lowest bit. Byte 1 holds the body format. Then come
 * a big-endian four-byte command id, a four-byte total length and the body. The plain case reads
 * the header field by field. The encrypted case decrypts the body with EncryptUtils to show that
 * it is the JSON. A nine-byte input unpacks to null.
 */
package com.galvito.mqttlib.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvito.baselib.util.EncryptUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame every MQTT message travels in: 10-byte header, then the JSON body. */
@RunWith(RobolectricTestRunner.class)
public class AlfMsgTest {
    private static final String JSON = "{\"channelName\":\"ch-1\",\"info\":\"开门\"}";
    private static final byte[] BODY = JSON.getBytes(StandardCharsets.UTF_8);

    @Test
    public void plainFrame() {
        byte[] frame = AlfMsgUtils.newAlfMsg(50005, JSON).packToByteArray();

        ByteBuffer header = ByteBuffer.wrap(frame);
        assertEquals(1 << 2, header.get()); // version 1, no encryption, no zip
        assertEquals(BaseAlfMsg.MSG_FORMAT_JSON, header.get());
        assertEquals(50005, header.getInt());
        // The length counts the whole frame including the header: 10 plus the UTF-8 body bytes,
        // where each of the two Chinese characters takes three bytes.
        assertEquals(10 + BODY.length, header.getInt());
        assertArrayEquals(BODY, Arrays.copyOfRange(frame, 10, frame.length));

        AlfMsgInfo info = AlfMsgUtils.unpackMsg(frame);
        assertEquals(50005, info.getCmdId());
        assertFalse(info.isEncrypt());
        assertEquals(JSON, info.getBody());
    }

    @Test
    public void encryptedFrame() {
        byte[] frame = AlfMsgUtils.newAlfMsgAndEncrypt(50005, JSON).packToByteArray();

        assertEquals((1 << 2) | 1, frame[0]);
        // Bytes 6 to 9 hold the total frame length, which in an encrypted frame is measured over
        // the encrypted body rather than the JSON.
        assertEquals(frame.length, ByteBuffer.wrap(frame, 6, 4).getInt());
        // the body is libaesutil's encryption of the JSON, not the JSON
        String body = new String(frame, 10, frame.length - 10, StandardCharsets.UTF_8);
        assertFalse(body.contains("ch-1"));
        assertEquals(JSON, EncryptUtils.decryptStr(RuntimeEnvironment.getApplication(), body));

        AlfMsgInfo info = AlfMsgUtils.unpackMsg(frame);
        assertEquals(50005, info.getCmdId());
        assertTrue(info.isEncrypt());
        assertEquals(JSON, info.getBody());
    }

    @Test
    public void shorterThanAHeaderIsNoFrame() {
        // Nine bytes is one short of the 10-byte header, so unpackMsg returns null.
        assertNull(AlfMsgUtils.unpackMsg(new byte[9]));
    }
}
