package io.agora.rtc.mediaio;

/**
 * Stand-in for the Agora RTC SDK's frame consumer (not served here): takes one raw frame of a
 * custom video source (format 3 = NV21, rotation in degrees, timestamp in ms).
 */
public interface IVideoFrameConsumer {
    /**
     * Only the byte-array form here. The SDK also takes byte buffers and textures.
     */
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
}
