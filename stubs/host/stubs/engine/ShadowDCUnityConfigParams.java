package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the Unity engine's side of DCUnityConfigParams.updateSuccess: records the call. */
@Implements(className = "com.dataeye.DCUnityConfigParams")
public class ShadowDCUnityConfigParams {

    @Implementation
    protected static void updateSuccess() {
        Engine.record("updateSuccess");
    }
}
