// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): extra data attached to a message being built.
// The channel logic passes an empty one; the stand-in has nothing to put in it.
package com.sendbird.android;

final class MessageExtras {
    MessageExtras() {}
}
