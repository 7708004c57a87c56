// Stand-in for an ad attribution service's action log: takes the calls and does nothing.
package com.qq.gdt.action;

public class GDTAction {

    public static void logAction(String action) {
    }

    public static void setUserUniqueId(String id) {
    }
}
