/*
 * Exposes the device fingerprint reader to React Native JavaScript under the name
 * "FingerprintBridge". The two query methods resolve the caller's promise with a boolean read from
 * the compat fingerprint manager. A call to authenticate starts a scan, and its inner callback
 * later settles that call's promise on success or error. Help messages and unmatched fingers do
 * not settle the promise; they are emitted as "fingerprintBridgeHelp" device events, so JavaScript
 * should listen for that event while a scan is pending.
 */
package fi.dalnetia.mehidocmobile;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class FingerprintBridgeModule extends ReactContextBaseJavaModule {
    FingerprintManagerCompat fingerprintManager;
    /**
     * Replaced on every authenticate call, so it refers only to the most recently started scan.
     */
    CancellationSignal cancellationSignal;
    ReactApplicationContext reactContext;

    public FingerprintBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        fingerprintManager = FingerprintManagerCompat.from(reactContext);
    }

    @ReactMethod
    public void isHardwareDetected(Promise promise) {
        try {
            promise.resolve(fingerprintManager.isHardwareDetected());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void hasEnrolledFingerprints(Promise promise) {
        try {
            promise.resolve(fingerprintManager.hasEnrolledFingerprints());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void authenticate(Promise promise) {
        try {
            cancellationSignal = new CancellationSignal();
            // A null crypto object means no key is bound to the scan, so a success only reports
            // that an enrolled finger matched.
            fingerprintManager.authenticate(null, 0, cancellationSignal, new AuthenticationCallback(promise), null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        return "FingerprintBridge";
    }

    public class AuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback {
        /**
         * Set to null once settled, so a later callback on the same scan cannot resolve or reject
         * it a second time.
         */
        private Promise promise;

        public AuthenticationCallback(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            if (this.promise != null) {
                // The numeric error id becomes the rejection code as text; for example, id 7
                // rejects with code "7".
                this.promise.reject(Integer.toString(errMsgId), errString.toString());
            }
            this.promise = null;
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            WritableNativeMap reason = new WritableNativeMap();
            reason.putInt("code", helpMsgId);
            reason.putString("message", helpString.toString());
            // The promise stays pending here, and the scan continues until success or error.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("fingerprintBridgeHelp", reason);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            if (this.promise != null) {
                this.promise.resolve(null);
            }
            this.promise = null;

        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // A rejected fingerprint is reported through the help event with a custom code
            WritableNativeMap reason = new WritableNativeMap();
            reason.putInt("code", 999);
            reason.putString("message", "Fingerprint was recognized as not valid.");
            // As with help, the promise remains unsettled, so the user can retry within the same
            // scan.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("fingerprintBridgeHelp", reason);
        }
    }
}
