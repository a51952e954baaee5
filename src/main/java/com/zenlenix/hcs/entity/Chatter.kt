package com.zenlenix.hcs.entity

/**
 * Who wrote a chat item: the driver or the controller on the other side.
 */
enum class Chatter {
    Driver,
    Controller
}
