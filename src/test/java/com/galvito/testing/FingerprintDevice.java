package com.galvito.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubkeystore.AndroidKeyStoreProvider;

/**
 * The device's part of fingerprint login, for the tests and the start command: a fingerprint sensor
 * with one enrolled finger and a secure lock screen (Robolectric's fingerprint and keyguard
 * managers), and the device's key store (the AndroidKeyStore stand-in in stubs/keystore).
 */
public final class FingerprintDevice {

    private FingerprintDevice() {
    }

    /**
     * After this the sensor, the enrolled finger, the secure lock screen and the key store are all
     * in place.
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Shadow.extract gives the shadow of the fingerprint manager taken from the system
        // service.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        AndroidKeyStoreProvider.install();
    }

    /** An enrolled finger touches the sensor: the authentication the app is waiting for succeeds. */
    public static void touch() {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        try {
            // Robolectric throws IllegalStateException when no authentication is pending. It is
            // rethrown with a message that says so.
            sensor.authenticationSucceeds();
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException("nothing is waiting for a fingerprint");
        }
    }
}
