/*
 * Holds login status, user type, credentials and the chosen language as plain string fields with
 * getters and setters. Unlike the other models it is not Serializable, so it can't be put into an
 * Intent as a Serializable extra.
 */
package models;

public class LanguageSettings {
    /**
     * Every field is a String that stays null until set, including loginStatus, so readers must
     * expect null.
     */
    private String loginStatus;
    private String userType;
    private String loginId;
    private String loginPass;
    private String loginType;
    private String language;

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(String loginPass) {
        this.loginPass = loginPass;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
