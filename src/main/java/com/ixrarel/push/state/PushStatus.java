/*
 * Reports the status code from a static CodeProvider, or -1 when no provider is set.
 */
package com.ixrarel.push.state;

public class PushStatus {
    private static CodeProvider provider = null;

    public static int currentCode() {
        if (provider != null) {
            return provider.getCode();
        } else {
            return -1;
        }
    }


}
