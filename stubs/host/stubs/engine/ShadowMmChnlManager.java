package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game engine's MmChnlManager.nativeGetValue: answers what was put in Engine. */
@Implements(className = "com.selnoVio.MmChnlManager")
public class ShadowMmChnlManager {

    @Implementation
    protected static String nativeGetValue(String key) {
        Engine.record("nativeGetValue", key);
        return Engine.getValue(key);
    }
}
