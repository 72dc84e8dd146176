package stubs.engine;

import com.ralbeFen.MD5Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game engine's platform.Utils.generateSign: records the call, signs by MD5 of the data. */
@Implements(className = "com.google.extra.platform.Utils")
public class ShadowPlatformUtils {

    @Implementation
    protected static String generateSign(String data, int type) {
        Engine.record("generateSign", data, type);
        return MD5Util.md5(data, "UTF-8");
    }
}
