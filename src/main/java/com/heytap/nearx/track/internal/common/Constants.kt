/*
 * Holds ten private strings, each produced by base64Decode once when the object is first loaded;
 * public getters return code1 through code4 and code9 unchanged, so the decoding is never
 * repeated.
 */
package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.internal.extension.base64Decode

interface Constants {
    object ThreeBrandBase64Code {
        private val code1: String = "".base64Decode()
        private val code2: String = "".base64Decode()
        private val code3: String = "".base64Decode()
        private val code4: String = "".base64Decode()
        private val code5: String = "".base64Decode()
        private val code6: String = "".base64Decode()
        private val code7: String = "".base64Decode()
        private val code8: String = "".base64Decode()
        private val code9: String = "".base64Decode()
        private val code10: String = "".base64Decode()



        fun getCode1() : String {
            return code1
        }
        fun getCode2() : String {
            return code2
        }
        fun getCode3() : String {
            return code3
        }
        fun getCode4() : String {
            return code4
        }
        fun getCode9() : String {
            return code9
        }
    }
}
