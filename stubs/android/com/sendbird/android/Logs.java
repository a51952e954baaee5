// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): the SDK's debug log.
package com.sendbird.android;

import android.util.Log;

final class Logs {
    private Logs() {}

    static final class Logger {
        private Logger() {}

        static void debug(String format, Object... args) {
            Log.d("SendBird", String.format(format, args));
        }
    }
}
