/*
 * Describes one slider entry: an image URL, a target URL, a coupon code, an offer type and three
 * integer ids for a package, a book and a piId item. Each field has a getter and a setter.
 */
package com.app.EdugorillaTest1.Modals;

public class SliderModal {

    /**
     * The three ids are primitives, so an entry that never sets one reads as 0 rather than null.
     */
    private int packageId;
    private int bookId;
    private int piId;
    private int offer_type;
    private String target_url;
    private String coupan_code;
    private String image_url;

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getPiId() {
        return piId;
    }

    public void setPiId(int piId) {
        this.piId = piId;
    }

    public int getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(int offer_type) {
        this.offer_type = offer_type;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getCoupan_code() {
        return coupan_code;
    }

    public void setCoupan_code(String coupan_code) {
        this.coupan_code = coupan_code;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
