// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): null-safe equality.
package com.sendbird.android;

import java.util.Objects;

final class ObjectUtils {
    private ObjectUtils() {}

    static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
