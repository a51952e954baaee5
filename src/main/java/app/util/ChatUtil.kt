package app.util

import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object ChatUtil {

    fun getMemberNames(channel: GroupChannel):String{
        val members = channel.members
        // Fewer than two members, or a null SendBird.getCurrentUser(), returns the fixed text instead of names.
        if (members.size <2 || SendBird.getCurrentUser() == null) {
            return "No Members"
        }

        if (members.size == 2) { // if the channel is a direct room between two people
            val group = StringBuffer()
            for (member in members) {
                // Skips the member whose userId equals SendBird.getCurrentUser().userId, so only the other names are
                // listed.
                if (member.userId == SendBird.getCurrentUser().userId) {
                    continue
                }
                group.append(", " + member.nickname)
            }
            // Removes the leading ", " left by the first append. On an empty buffer, delete(0, 2)
            // does nothing.
            group.delete(0, 2)
            return group.toString()
        }

        // if the channel has more than two people
        val group = StringBuffer()
        var count = 0
        for (member in members) {
            if (member.userId == SendBird.getCurrentUser().userId) {
                continue
            }
            count++
            group.append(", " + member.nickname)
            // Caps the list at ten names. For example, fifteen other members still yield ten, and
            // skipped members do not count.
            if (count >= 10) {
                break
            }
        }
        group.delete(0, 2)
        return group.toString()

    }
    @Throws(NoSuchAlgorithmException::class)
    fun hashMd5(data: String): String {
        val md = MessageDigest.getInstance("MD5")
        // The digest depends on Charsets.UTF_8, so changing that charset changes every
        // result.
        md.update(data.toByteArray(Charsets.UTF_8))
        val bytes = md.digest()
        val byteArrayToHexString = StringBuffer()
        try{
            for (i in bytes.indices) {
                if (bytes.get(i)< 0){
                    val newByte: Int = (256 + bytes[i]) as Int
                    val hex2: String =Integer.toHexString(newByte)
                    val x: String = hex2
                    byteArrayToHexString.append(x)
                }else{
                    val newByte2: Int = bytes[i].toInt()
                    val hex: String = Integer.toHexString(newByte2)
                    val y: String = hex.padStart(2, '0')
                    byteArrayToHexString.append(y)
                }
            }

        }catch (nfe:NumberFormatException){
            nfe.printStackTrace()
        }
        return byteArrayToHexString.toString()
    }
}
