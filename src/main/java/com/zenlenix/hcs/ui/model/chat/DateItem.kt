/*
 * A chat entry holding a Date, tagged ChatItemType.DateGroup.
 */
package com.zenlenix.hcs.ui.model.chat

import java.util.Date

class DateItem(
    val value: Date
) : ChatItem(ChatItemType.DateGroup)
