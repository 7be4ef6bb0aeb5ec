/*
 * Checks typed input against two fixed patterns, and rejects null instead of throwing. validate
 * takes an e-mail id and isValid takes a contact.
 */
package app.maps;

import java.util.regex.Pattern;

/**
 * Checks a login id or contact typed by the user.
 * The sign-up screens pass an e-mail id to validate ("enter a valid email id" otherwise); the edit
 * screens pass the contact field to isValid, which is then read as a number and texted at
 * "+91" + contact ("enter a valid contact" otherwise), so only a 10-digit number passes there.
 */
public class EmailValidator
{
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Exactly ten digits: "0123456789" passes, and "012 345 6789" or "+910123456789" fail.
     */
    private static final Pattern CONTACT = Pattern.compile("^[0-9]{10}$");

    /**
     * @param text the e-mail id to check
     * @return true for a plain e-mail address
     */
    public boolean validate(String text)
    {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * @param text the contact to check
     * @return true for a 10-digit contact number
     */
    public boolean isValid(String text)
    {
        return text != null && CONTACT.matcher(text).matches();
    }

}
