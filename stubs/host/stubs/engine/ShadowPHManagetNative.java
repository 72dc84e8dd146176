package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game engine's side of PHManagetNative's native: records each call. */
@Implements(className = "com.sysaTia.PHManagetNative")
public class ShadowPHManagetNative {

    @Implementation
    protected static void nativeSetCustomerAction(String custom) {
        Engine.record("nativeSetCustomerAction", custom);
    }
}
