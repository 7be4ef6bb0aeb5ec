/*
 * Holds a vendor account as plain fields with getters and setters and no checks. AllOrdersFragment
 * reads it from the intent's "LoggedVendor" extra and builds its request URL from getVendorId. Its
 * back and refresh buttons put the vendor back under that key, so the class and every field type
 * must stay Serializable.
 */
package models;

import java.io.Serializable;

public class Vendor implements Serializable {
    private String loginId;
    private String loginPass;
    private String loginType;
    private String name;
    private String address;
    /**
     * A long for the same reason as Customer.contact: ten digits can go past the int maximum of
     * 2147483647.
     */
    private long contact;
    /**
     * Appended to the order-list URL as decimal text, so 12 becomes ".../getAllVendorDelivery/12".
     */
    private int vendorId;
    /**
     * An int drops leading zeros, so a pin typed as 0042 is kept as 42.
     */
    private int pin;
    private double latitude;
    private double longitude;
    private double centerLatitude;
    private double centerLongitude;
    private double distanceFromCenter;
    /**
     * A double, so amounts carry binary rounding; for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double price;
    /**
     * available and userActive both default to false in a new Vendor.
     */
    private boolean available;
    /**
     * The setter keeps the caller's own array and the getter hands it back, so a change through
     * either reference shows in this Vendor. It stays null until set.
     */
    private int[] customerIds;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getContact() {
        return contact;
    }

    public void setContact(long contact) {
        this.contact = contact;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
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

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(double centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(double centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public double getDistanceFromCenter() {
        return distanceFromCenter;
    }

    public void setDistanceFromCenter(double distanceFromCenter) {
        this.distanceFromCenter = distanceFromCenter;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int[] getCustomerIds() {
        return customerIds;
    }

    public void setCustomerIds(int[] customerIds) {
        this.customerIds = customerIds;
    }

    public boolean isUserActive() {
        return userActive;
    }

    public void setUserActive(boolean userActive) {
        this.userActive = userActive;
    }
}
