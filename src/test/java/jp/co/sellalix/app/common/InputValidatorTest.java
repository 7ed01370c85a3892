package jp.co.sellalix.app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The mail address and password rules that registration and login check before calling the
 * server (RegisterMailFragment, MemberRegistFragment, LoginFragment).
 */
public class InputValidatorTest {

    @Test
    public void mailAddressRules() {
        assertTrue(InputValidator.isValidEmail("hanako.s+news@example.co.jp"));
        assertFalse(InputValidator.isValidEmail("hanako@example"));
        assertFalse(InputValidator.isValidEmail(".hanako@example.com"));
        assertFalse(InputValidator.isValidEmail("hanako example@example.com"));
        assertFalse(InputValidator.isValidEmail(null));

        String local = new String(new char[244]).replace('\0', 'a');
        assertTrue(InputValidator.isMaxLength(local + "@example.com", 256));
        assertFalse(InputValidator.isMaxLength(local + "a@example.com", 256));
    }

    @Test
    public void passwordRules() {
        // A number or a symbol, and both cases.
        assertTrue(InputValidator.isStrongPassword("Hanako#abc"));
        assertTrue(InputValidator.isStrongPassword("Hanako2026"));
        assertFalse(InputValidator.isStrongPassword("hanako2026"));
        assertFalse(InputValidator.isStrongPassword("HANAKO2026"));
        assertFalse(InputValidator.isStrongPassword("HanakoSato"));

        // Printable ASCII without space, quotes, &, <, > or backslash.
        assertTrue(InputValidator.isValidAsciiText("Hanako#2026"));
        assertFalse(InputValidator.isValidAsciiText("Hanako 2026"));
        assertFalse(InputValidator.isValidAsciiText("Hanako<2026"));
        assertFalse(InputValidator.isValidAsciiText("はなこ2026"));
        assertFalse(InputValidator.isValidAsciiText(""));

        // Registration takes 9 to 256 characters.
        assertFalse(InputValidator.isLengthBetween("Hanako#2", 9, 256));
        assertTrue(InputValidator.isLengthBetween("Hanako#26", 9, 256));
    }
}
