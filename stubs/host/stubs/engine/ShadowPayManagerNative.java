package stubs.engine;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game engine's side of PayManagerNative's natives: records each call. */
@Implements(className = "com.lanreLio.PayManagerNative")
public class ShadowPayManagerNative {

    @Implementation
    protected static void nativeInsertFeeInfo(int payType, String xmlString) {
        Engine.record("nativeInsertFeeInfo", payType, xmlString);
    }

    @Implementation
    protected static void nativeOnPayFinish(HashMap<String, String> data) {
        Engine.record("nativeOnPayFinish", new HashMap<String, String>(data));
    }

    @Implementation
    protected static void nativeOnGotInventoryFinish(HashMap<String, String> data) {
        Engine.record("nativeOnGotInventoryFinish", new HashMap<String, String>(data));
    }

    @Implementation
    protected static void nativeOnGameExit() {
        Engine.record("nativeOnGameExit");
    }
}
