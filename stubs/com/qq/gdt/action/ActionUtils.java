// Stand-in for an ad attribution service's user actions: takes the calls and does nothing.
package com.qq.gdt.action;

public class ActionUtils {

    public static void onRegister(String method, boolean success) {
    }

    public static void onLogin(String method, boolean success) {
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean success) {
    }

    public static void onCreateRole(String role) {
    }

    public static void onUpdateLevel(int level) {
    }
}
