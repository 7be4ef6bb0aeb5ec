/*
 * Holds two one-time codes as strings, one for e-mail and one for text message. It is
 * Serializable, so it can travel in an Intent.
 */
package models;

import java.io.Serializable;

public class Otp implements Serializable {
    private String emailOtp;
    private String messageOtp;

    public String getEmailOtp() {
        return emailOtp;
    }

    public void setEmailOtp(String emailOtp) {
        this.emailOtp = emailOtp;
    }

    public String getMessageOtp() {
        return messageOtp;
    }

    public void setMessageOtp(String messageOtp) {
        this.messageOtp = messageOtp;
    }
}
