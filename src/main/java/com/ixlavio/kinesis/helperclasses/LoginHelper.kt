/*
 * Builds an HTTP Basic authorization value from a username and password, and holds a private
 * UTF-16LE byte encoder.
 */
package com.ixlavio.kinesis.helperclasses

import android.util.Base64

class LoginHelper {
    fun auth(username: String, password: String): String {
        var credentials = "$username:$password"
        // NO_WRAP keeps the Base64 text on one line, as a header value needs.
        return "Basic ${Base64.encodeToString(credentials.toByteArray(),Base64.NO_WRAP
        )}"
    }



    private fun getBytesUTF16LE(str: String) : ByteArray
    {
        var b : ByteArray = ByteArray(str.length * 2)
        var i = 0
        while (i < str.length)
        {
            var char : Char = str.toCharArray()[i]

            // Low byte first: 'A' (0x41) becomes 0x41 then 0x00.
            val convertLSB = i * 2
            b[convertLSB] = (char.code and 0xFF).toByte()
            val convertMSB = (i * 2 + 1)
            b[convertMSB] = (char.code shr 8).toByte()
            i++
        }

        return b
    }

}
