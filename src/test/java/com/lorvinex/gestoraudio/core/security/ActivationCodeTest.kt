/*
 * Checks how ActivationCode sorts user input into player, temporary and client codes by length,
 * prefix and alphabet, and how extract pulls a normalised code out of free text.
 */
package com.lorvinex.gestoraudio.core.security

import com.lorvinex.gestoraudio.core.security.ActivationCode.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ActivationCodeTest {

    @Test
    fun kindsFollowLengthPrefixAndAlphabet() {
        // Case and hyphens are ignored, so the lower-case dashed form still counts as a player
        // code.
        assertEquals(Kind.PLAYER_CODE, ActivationCode.kind("ga-k7m2-x9qp"))
        assertEquals(Kind.INVALID, ActivationCode.kind("GAK7M2X9Q0"))   // 0 is not in the alphabet
        // Spaces are ignored too: six digits make a temporary code, while five digits are invalid.
        assertEquals(Kind.TEMP_CODE, ActivationCode.kind("123 456"))
        assertEquals(Kind.CLIENT_CODE, ActivationCode.kind("AB7K-9XQ2"))
        assertEquals(Kind.INVALID, ActivationCode.kind("12345"))
    }

    @Test
    fun extractFindsTheLongestFormInText() {
        // The match comes back upper-cased, with its dashes kept.
        assertEquals("GA-K7M2-X9QP", ActivationCode.extract("Seu código: ga-k7m2-x9qp (válido)"))
        assertEquals("AB7K-9XQ2", ActivationCode.extract("use AB7K-9XQ2 agora"))
        assertEquals("482913", ActivationCode.extract("código temporário 482913."))
        assertNull(ActivationCode.extract("ligue para o suporte"))
    }
}
