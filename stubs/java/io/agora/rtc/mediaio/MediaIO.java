package io.agora.rtc.mediaio;

/**
 * Stand-in for the Agora RTC SDK's MediaIO constants (not served here): the buffer type a custom
 * video source delivers.
 */
public class MediaIO {

    /**
     * Only BYTE_ARRAY here. The SDK also has byte-buffer and texture types.
     */
    public enum BufferType {
        BYTE_ARRAY(2);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
