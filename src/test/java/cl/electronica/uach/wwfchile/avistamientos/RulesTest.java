/*
 * Checks the Utils, RegMessage and User helpers directly, without any activity. Each field check
 * gets one accepted value and several refused ones. Dates are converted from their stored formats
 * into the service format. Service replies are built as JSONObject literals to show how each
 * reader treats its tag, a missing key, a null reply and array values.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: field checks, dates for the service and the reading of replies. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A single instance serves every check.
     */
    private final Utils utils = new Utils();

    @Test
    public void fieldChecksAcceptAndRefuse() {
        assertTrue(utils.isEmailValid("ana.soto@mail.cl"));
        // The domain needs a dot, and the address may not contain spaces.
        assertFalse(utils.isEmailValid("ana@mail"));
        assertFalse(utils.isEmailValid("ana soto@mail.cl"));

        assertTrue(utils.isPasswordValid("123456"));
        // Six characters is the shortest password accepted.
        assertFalse(utils.isPasswordValid("12345"));

        // Accented letters, Ñ, digits and spaces pass, while punctuation such as an exclamation
        // mark or a hyphen fails.
        assertTrue(utils.isSentenceWithoutSpecialCharacters("Ñandú Tours 3"));
        assertFalse(utils.isSentenceWithoutSpecialCharacters("Tours!"));
        assertFalse(utils.isSentenceWithoutSpecialCharacters("Tours-Sur"));

        // Spaces and a leading plus are allowed. Seven digits are too few, and hyphens are
        // refused.
        assertTrue(utils.isPhoneNumberValid("+56 9 1234 5678"));
        assertTrue(utils.isPhoneNumberValid("912345678"));
        assertFalse(utils.isPhoneNumberValid("1234567"));
        assertFalse(utils.isPhoneNumberValid("56-9-12345678"));
    }

    @Test
    public void storedDatesBecomeTheServiceFormat() {
        // Day-month-year with the time in parentheses becomes year-month-day followed by the time.
        // The second form is the same, only without parentheses.
        assertEquals("2024-03-05 14:07:09", utils.getDateFormatForAPIFromCommentFormat("05-03-2024 (14:07:09)"));
        assertEquals("2024-12-31 23:59:00", utils.getDateFormatForAPI("31-12-2024 23:59:00"));
        // The creation date the new-sighting form stores is the one the sync converts
        assertEquals("2024-01-02 03:04:05",
                utils.getDateFormatForAPI(utils.getCurrentDateFormatFromInput(2024, 1, 2, 3, 4, 5)));
    }

    @Test
    public void repliesAreReadByTheirCode() throws Exception {
        RegMessage message = new RegMessage();
        User user = new User();

        JSONObject validation = new JSONObject("{\"tag\":\"203\",\"status\":\"success\","
                + "\"validations\":[{\"idserver\":\"4\",\"state\":\"2\",\"name\":\"Orca\",\"place\":\"Ancud\",\"obs\":\"ok\"}]}");
        // The status comes back as text and the tag as a number.
        assertEquals("success", message.getMessageResponseStatus(validation));
        assertEquals(203, message.getMessageTagResponse(validation));
        // The validation reader returns the entry's fields in reply order; index 2 holds the name.
        assertEquals("Orca", message.getMessageResponseValidation(
                message.getMessageResponseValidations(validation).getJSONObject(0))[2]);

        JSONObject login = new JSONObject("{\"tag\":\"111\",\"status\":\"error\",\"message\":\"Contraseña incorrecta\"}");
        assertEquals("error", user.getLoginStatus(login));
        // getLoginStatus keeps the reply's message for getLoginResponse to return afterwards, so
        // the status must be read first.
        assertEquals("Contraseña incorrecta", user.getLoginResponse());

        // Another code, or no reply, reads as "error"
        assertEquals("error", message.getMessageResponseStatus(new JSONObject("{\"tag\":\"111\",\"status\":\"success\"}")));
        // The login reader refuses a tag other than its own, even with a success status.
        assertEquals("error", user.getLoginStatus(new JSONObject("{\"tag\":\"211\",\"status\":\"success\"}")));
        // A null reply reads as error rather than throwing.
        assertEquals("error", message.getMessageResponseStatus(null));

        // A missing key reads as "" or an empty array; an array value as its text
        JSONObject bare = new JSONObject("{\"tag\":\"302\"}");
        // A missing status on an accepted tag reads as an empty string, not as error.
        assertEquals("", message.getMessageResponseStatus(bare));
        assertEquals(0, message.getMessageResponseValidations(bare).length());
        assertEquals(0, message.getMessageResponseCommentsFromServer(bare).length());
        assertEquals(Collections.emptyList(), message.getMessageResponseCommentsSynced(bare));
        // A missing id reads as 0.
        assertEquals(0, message.getResponseIdAnimalRegFromServer(bare));
        // The idscomm array becomes a list of Integers in reply order.
        assertEquals(Arrays.asList(3, 7), message.getMessageResponseCommentsSynced(
                new JSONObject("{\"tag\":\"302\",\"idscomm\":[3,7]}")));
        // With no status key the login reader returns an empty string, and the kept message is
        // replaced by an empty string too.
        assertEquals("", user.getLoginStatus(new JSONObject("{\"tag\":\"106\"}")));
        assertEquals("", user.getLoginResponse());
    }
}
