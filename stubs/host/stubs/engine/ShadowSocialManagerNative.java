package stubs.engine;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game engine's side of SocialManagerNative's natives: records each call. */
@Implements(className = "com.ralbeFen.SocialManagerNative")
public class ShadowSocialManagerNative {

    private static HashMap<String, String> copy(HashMap<String, String> parameter) {
        return parameter == null ? null : new HashMap<String, String>(parameter);
    }

    @Implementation
    protected static void nativeOnLoginResult(int eAgentType, HashMap<String, String> parameter) {
        Engine.record("nativeOnLoginResult", eAgentType, copy(parameter));
    }

    @Implementation
    protected static void nativeOnLoginStatusChanged(int eAgentType, int eAction) {
        Engine.record("nativeOnLoginStatusChanged", eAgentType, eAction);
    }

    @Implementation
    protected static void nativeOnUpdateUserInfoFinish(int eAgentType, HashMap<String, String> parameter) {
        Engine.record("nativeOnUpdateUserInfoFinish", eAgentType, copy(parameter));
    }

    @Implementation
    protected static void nativeOnUpdateFriendInfoFinish(int eAgentType, HashMap<String, String> parameter) {
        Engine.record("nativeOnUpdateFriendInfoFinish", eAgentType, copy(parameter));
    }

    @Implementation
    protected static void nativeOnUpdateInviteFriendInfoFinish(int eAgentType, HashMap<String, String> parameter) {
        Engine.record("nativeOnUpdateInviteFriendInfoFinish", eAgentType, copy(parameter));
    }

    @Implementation
    protected static void nativeOnShareResult(HashMap<String, String> parameter) {
        Engine.record("nativeOnShareResult", copy(parameter));
    }

    @Implementation
    protected static void nativeOnInviteResult(HashMap<String, String> parameter) {
        Engine.record("nativeOnInviteResult", copy(parameter));
    }

    @Implementation
    protected static void nativeOnAskResult(HashMap<String, String> parameter) {
        Engine.record("nativeOnAskResult", copy(parameter));
    }
}
