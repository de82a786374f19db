/*
 * Tests the fingerprint bridge under Robolectric. Each test gets the module through
 * FingerprintBridgePackage, as the host would, and drives a shadowed FingerprintManager whose
 * hardware and enrolled prints the tests set. Help messages reach JavaScript as device events. A
 * lambda emitter captures them by recording the event name and the map's values through
 * ShadowWritableNativeMap. Outcomes go to a mocked Promise, whose calls are verified.
 */
package fi.dalnetia.mehidocmobile;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import com.facebook.react.bridge.*;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FingerprintBridgeModuleTest {
    ShadowFingerprintManager reader;
    String event;
    Map<String, Object> sent;
    Promise promise = mock(Promise.class);
    FingerprintBridgeModule module;

    @Before
    public void startAsTheHostDoes() {
        var app = RuntimeEnvironment.getApplication();
        // Marks the device as having a fingerprint reader before the module is created.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // The context is a spy so that getJSModule can hand back the capturing emitter. Stubbing
        // with doReturn keeps the real lookup from running while the stub is set up.
        var context = spy(new ReactApplicationContext(app));
        RCTDeviceEventEmitter emitter = (name, data) -> {
            event = name;
            // Only the last event is kept, because each emit overwrites the name and the values.
            sent = Shadow.<ShadowWritableNativeMap>extract(data).values;
        };
        doReturn(emitter).when(context).getJSModule(RCTDeviceEventEmitter.class);
        // The cast assumes the package returns exactly one module and that it is a
        // FingerprintBridgeModule.
        module = (FingerprintBridgeModule) new FingerprintBridgePackage().createNativeModules(context).get(0);
    }

    @Test
    public void isHardwareDetectedResolvesWhatTheReaderReports() {
        reader.setIsHardwareDetected(true);
        module.isHardwareDetected(promise);
        verify(promise).resolve(true);
    }

    @Test
    public void hasEnrolledFingerprintsResolvesWhetherOneIsEnrolled() {
        // This first call runs before any print is enrolled, so false is expected before true. The
        // verify calls check that each value was resolved once, but not their order.
        module.hasEnrolledFingerprints(promise);
        reader.setDefaultFingerprints(1);
        module.hasEnrolledFingerprints(promise);
        verify(promise).resolve(false);
        verify(promise).resolve(true);
    }

    @Test
    public void authenticateSends999ForARejectedFingerAndResolvesNullOnAMatch() {
        reader.setDefaultFingerprints(1);
        module.authenticate(promise);
        // A rejected finger must not settle the promise: only a help event with code 999 may
        // follow.
        reader.authenticationFails();
        assertHelpEvent(999, "Fingerprint was recognized as not valid.");
        reader.authenticationSucceeds();
        verify(promise).resolve(null);
    }

    @Test
    public void helpIsAnEventAndAnErrorRejectsOnceWithItsIdAsCode() {
        // The callback is built directly, so its methods run without a real authentication. As an
        // inner class it needs a module instance, hence module.new.
        var callback = module.new AuthenticationCallback(promise);
        callback.onAuthenticationHelp(1, "Dirty sensor");
        assertHelpEvent(1, "Dirty sensor");
        callback.onAuthenticationError(5, "Canceled");
        // This success comes after the error has rejected with code "5", so it must be ignored,
        // and verifyNoMoreInteractions proves that it was.
        callback.onAuthenticationSucceeded(null);
        verify(promise).reject("5", "Canceled");
        verifyNoMoreInteractions(promise);
    }

    void assertHelpEvent(int code, String message) {
        // Checked first, so that a help event is never mistaken for settling the promise.
        verifyNoInteractions(promise);
        assertEquals("fingerprintBridgeHelp", event);
        // Map.of boxes code as an Integer, which matches what putInt stores, so the maps compare
        // equal.
        assertEquals(Map.of("code", code, "message", message), sent);
    }
}
