/*
 * Checks the StringUtils rules for user name, nickname, password and phone number at their length
 * bounds and with rejected characters, and checks that MD5.generateMD5 gives lower-case hex.
 */
package com.fenbenix.cgt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules of the account pages, and the MD5 text the stand-in server compares. */
public class AccountRulesTest {

    @Test
    public void userNameIsThreeToFifteenChineseLettersOrDigits() {
        // Two Chinese characters and a letter make three characters, the fewest accepted.
        assertTrue(StringUtils.checkName2("张三a"));
        assertTrue(StringUtils.checkName2("abcdefghij12345"));
        // Two characters is one below the least; the 16-character case below is one past the most.
        assertFalse(StringUtils.checkName2("ab"));
        assertFalse(StringUtils.checkName2("abcdefghij123456"));
        assertFalse(StringUtils.checkName2("ab_c"));
        assertFalse(StringUtils.checkName2("ab c"));
    }

    @Test
    public void nicknameIsFourToTwentyLettersDigitsOrUnderscore() {
        // Underscore is allowed in nicknames but rejected in user names.
        assertTrue(StringUtils.checkName("ab_1"));
        assertTrue(StringUtils.checkName("abcdefghij0123456789"));
        assertFalse(StringUtils.checkName("abc"));
        // 21 characters, one past the twenty allowed.
        assertFalse(StringUtils.checkName("abcdefghij0123456789_"));
        // Chinese characters pass for user names but not for nicknames.
        assertFalse(StringUtils.checkName("张三abcd"));
    }

    @Test
    public void passwordIsSixToTenLettersOrDigits() {
        // Six and ten characters are the bounds; five and eleven fail.
        assertTrue(StringUtils.checkPsw("abc123"));
        assertTrue(StringUtils.checkPsw("ABCdef7890"));
        assertFalse(StringUtils.checkPsw("abc12"));
        assertFalse(StringUtils.checkPsw("abcdef78901"));
        assertFalse(StringUtils.checkPsw("abc_123"));
    }

    @Test
    public void phoneIsAnElevenDigitMobileNumber() {
        assertTrue(StringUtils.checkPhoneNumber("13912345678"));
        // A second digit of 2 is rejected where 3 passes; ten digits, twelve digits and a letter
        // also fail.
        assertFalse(StringUtils.checkPhoneNumber("12912345678"));
        assertFalse(StringUtils.checkPhoneNumber("1391234567"));
        assertFalse(StringUtils.checkPhoneNumber("139123456789"));
        assertFalse(StringUtils.checkPhoneNumber("1391234567a"));
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8WithLeadingZeros() {
        // the seed users' stored password is MD5 of 123456
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.generateMD5("123456"));
        // This digest starts with zeros, so a result that dropped the leading zero of a byte would
        // be shorter.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5.generateMD5("168"));
        // Chinese input checks that characters are encoded as UTF-8 before hashing.
        assertEquals("cd43c373204261b8e2c96413d3b97525", MD5.generateMD5("城管abc"));
    }
}
