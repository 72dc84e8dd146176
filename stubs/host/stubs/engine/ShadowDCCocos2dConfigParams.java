package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the Cocos2d engine's side of DCCocos2dConfigParams.updateComplete: records the call. */
@Implements(className = "com.dataeye.DCCocos2dConfigParams")
public class ShadowDCCocos2dConfigParams {

    @Implementation
    protected static void updateComplete() {
        Engine.record("updateComplete");
    }
}
