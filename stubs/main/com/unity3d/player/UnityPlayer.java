package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine can't be had here): UnitySendMessage
 * records each message, as {gameObject, method, message}, where a run or a test can read it.
 */
public class UnityPlayer {

    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Unlike Unity, which calls the named method on the named GameObject in the running scene,
     * this stub only appends the three strings to messages and calls nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
    }
}
