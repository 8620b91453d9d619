/*
 * Returns a freshly built concrete UiFactory on every call; nothing is cached.
 */
package com.mellelin.emas;

public class UiFactoryProvider {

    public static UiFactory getUiFactory() {
        return new DalnomexUiFactory();
    }
}
