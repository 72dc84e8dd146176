/*
 * Holds no members, and its private constructor prevents instantiation.
 */
package com.lanreLio;

public final class PayUtils {
    private PayUtils()
    {
    }
}
