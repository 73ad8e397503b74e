/*
 * Plain holder for one contact, filled through setters and read by AllContactsAdapter; the image
 * field is a URL string that the adapter loads into a network image view.
 */
package com.dorbevik.calls.Helper;

/**
 * A contact of the phone; contactDORBEVIK is 1 when its number has an account.
 */
public class ContactVO {

    private String contactName;
    private String contactNumber;
    private String contactImage;
    /**
     * Stays 0 until set; only the value 1 makes the adapter show the on-app marker.
     */
    private int contactDORBEVIK;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public int getContactDORBEVIK() {
        return contactDORBEVIK;
    }

    public void setContactDORBEVIK(int contactDORBEVIK) {
        this.contactDORBEVIK = contactDORBEVIK;
    }
}
