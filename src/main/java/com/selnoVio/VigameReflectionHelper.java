/*
 * Looks up public members by name and returns null on any failure, so a null result can't tell a
 * missing member from one whose value is null.
 */
package com.selnoVio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Plain reflection for members that older platforms may not have. A failed lookup or call
 * returns null.
 */
public class VigameReflectionHelper {

	public static Object getStaticField(Class<?> clazz, String fieldName) {
		try {
			// getField finds only public fields, inherited ones included; the null target works
			// for static fields.
			Field field = clazz.getField(fieldName);
			return field.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}
}
