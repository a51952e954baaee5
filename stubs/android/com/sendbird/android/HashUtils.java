// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): hash of several values.
package com.sendbird.android;

import java.util.Arrays;

final class HashUtils {
    private HashUtils() {}

    static int hash(Object... values) {
        return Arrays.deepHashCode(values);
    }
}
