/*
 * Gives static entry points that each fetch the DataTJManager singleton and forward the call with
 * the same arguments, so callers without an object or a Context can report analytics. Nothing is
 * buffered, so calls made before setActivity has loaded agents reach an empty list and are lost.
 */
package com.melleTo;

import java.util.HashMap;

public class DataTJManagerNative {
	public static void profileSignIn(String userId) {
		// getInstance creates the manager if needed, but a new manager loads no agents until
		// setActivity or initAgents runs.
		DataTJManager.getInstance().profileSignIn(userId);
    }

    public static void profileSignIn(String provider, String userId) {
        DataTJManager.getInstance().profileSignIn(provider, userId);
    }

	public static void profileSignOff() {
		DataTJManager.getInstance().profileSignOff();
    }

	public static void pay(double cash, double coin, int source) {
		DataTJManager.getInstance().pay(cash, coin, source);
    }

	public static void pay(double amount, String item, int number, double price, int source) {
		DataTJManager.getInstance().pay(amount, item, number, price, source);
    }

	public static void buy(String item, int count, double price) {
		DataTJManager.getInstance().buy(item, count, price);
    }

	public static void use(String item, int count, double price) {
		DataTJManager.getInstance().use(item, count, price);
    }

	public static void bonus(double cash, int source) {
		DataTJManager.getInstance().bonus(cash, source);
    }

	public static void bonus(String item, int count, double price, int source) {
		DataTJManager.getInstance().bonus(item, count, price, source);
    }

	public static void startLevel(String level) {
		DataTJManager.getInstance().startLevel(level);
    }

	public static void finishLevel(String level, String score) {
		DataTJManager.getInstance().finishLevel(level, score);
    }

	public static void failLevel(String level, String cause) {
		DataTJManager.getInstance().failLevel(level, cause);
    }

	public static void setPlayerLevel(int lv) {
		DataTJManager.getInstance().setPlayerLevel(lv);
    }
	
	public static void event(String eventId) {
		// Passes a null context so the manager substitutes its stored activity; the three event
		// methods below do the same.
		DataTJManager.getInstance().event(null, eventId);
    }
	
	public static void event(String eventId, String label) {
		DataTJManager.getInstance().event(null, eventId, label);
    }
	
	public static void event(String eventId, HashMap<String, String> hashMap) {
		DataTJManager.getInstance().event(null, eventId, hashMap);
    }
	
	public static void eventValue(String eventId, HashMap<String, String> hashMap, int nCounter) {
		DataTJManager.getInstance().eventValue(null, eventId, hashMap, nCounter);
    }

}
