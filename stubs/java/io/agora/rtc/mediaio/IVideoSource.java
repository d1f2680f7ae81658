package io.agora.rtc.mediaio;

/**
 * Stand-in for the Agora RTC SDK's custom video source (not served here): the engine initializes,
 * starts, stops and disposes it, and it pushes its frames into the consumer it was given.
 */
public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
