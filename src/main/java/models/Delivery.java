/*
 * Holds one delivery as the vendor order list reads it from the server's JSON. AllOrdersFragment
 * creates one per array element and sets every field from the key of the same lower-case name,
 * with "_id" feeding deliveryId. It has plain getters and setters, no validation, and is
 * Serializable so it can travel as an Intent extra.
 */
package models;

import java.io.Serializable;

public class Delivery implements Serializable {
    /**
     * Kept as the string from "_id" and never treated as a number.
     */
    private String deliveryId;
    private String customerId;
    private int count;
    /**
     * Booking and delivery times are stored as received, unparsed, so ordering or comparing them
     * needs parsing first.
     */
    private String timeOfBooking;
    private String timeOfDelivery;
    /**
     * delivered and cancelled are separate flags, and nothing here stops both from being true.
     */
    private boolean delivered;
    private boolean cancelled;
    /**
     * A string, while Vendor.vendorId is an int, so comparing the two needs a conversion.
     */
    private String vendorId;
    private double latitude;
    private double longitude;
    /**
     * AllOrdersFragment fills these for every row, whatever cancelled is.
     */
    private String cancelledBy;
    private String cancelledReason;

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTimeOfBooking() {
        return timeOfBooking;
    }

    public void setTimeOfBooking(String timeOfBooking) {
        this.timeOfBooking = timeOfBooking;
    }

    public String getTimeOfDelivery() {
        return timeOfDelivery;
    }

    public void setTimeOfDelivery(String timeOfDelivery) {
        this.timeOfDelivery = timeOfDelivery;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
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

    public String getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    public String getCancelledReason() {
        return cancelledReason;
    }

    public void setCancelledReason(String cancelledReason) {
        this.cancelledReason = cancelledReason;
    }
}
