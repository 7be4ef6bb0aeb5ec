package app.maps;

import java.util.regex.Pattern;

/**
 * Checks a login id or contact typed by the user.
 * The sign-up screens pass an e-mail id ("enter a valid email id" otherwise); the edit screens pass
 * the contact field, which is then read as a number and texted at "+91" + contact
 * ("enter a valid contact" otherwise), so a 10-digit number is accepted too.
 */
public class EmailValidator
{
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern CONTACT = Pattern.compile("^[0-9]{10}$");

    /**
     * @param text the text to check
     * @return true for a plain e-mail address or a 10-digit contact number
     */
    public boolean isValid(String text)
    {
        return text != null && (EMAIL.matcher(text).matches() || CONTACT.matcher(text).matches());
    }

}
