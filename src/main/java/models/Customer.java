/*
 * Holds one customer account as plain fields with getters and setters and no checks. It is
 * Serializable, so a whole Customer can travel between screens as an Intent extra, the way
 * AllOrdersFragment reads a Vendor back with getSerializableExtra.
 */
package models;

import java.io.Serializable;

public class Customer implements Serializable {
    private String loginId;
    private String loginPass;
    private String loginType;
    private String name;
    /**
     * A long, because a ten-digit contact such as 9999999999 is larger than the int maximum of
     * 2147483647.
     */
    private long contact;
    /**
     * An int here, while Delivery keeps customer ids as strings read from JSON, so matching the
     * two needs a conversion.
     */
    private int customerId;
    private int vendorId;
    private String address;
    private String completeAddress;
    private String landmark;
    private int floor;
    /**
     * Latitude and longitude default to 0.0, so a Customer whose location was never set reads as
     * the point 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * A primitive boolean, so a Customer that was never set reads as inactive.
     */
    private boolean userActive;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getContact() {
        return contact;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isUserActive() {
        return userActive;
    }

    public void setUserActive(boolean userActive) {
        this.userActive = userActive;
    }
}
