/*
 * Holds the fields of one chat row for Firebase's mapping from the database to objects. Every
 * field is a String, including unread_message, and that matches the integer strings ChatActivity
 * writes.
 */
package in.melnotix.gaadi;

/**
 * One row of AdChat/<uid>/<partnerUid + adId>: the chat with one user about one ad. FriendsFragment
 * gives this class to FirebaseRecyclerOptions.
 */
public class Friends {

    private String date;
    private String uid;
    private String ad_id;
    private String ad_title;
    private String ad_image_url;
    private String unread_message;

    /**
     * The Firebase mapper needs an empty public constructor to build the object before it sets its
     * fields.
     */
    public Friends() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The underscores in the getter and setter names match the database keys, such as ad_id, so
     * renaming them would break the mapping.
     */
    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getAd_image_url() {
        return ad_image_url;
    }

    public void setAd_image_url(String ad_image_url) {
        this.ad_image_url = ad_image_url;
    }

    public String getUnread_message() {
        return unread_message;
    }

    public void setUnread_message(String unread_message) {
        this.unread_message = unread_message;
    }
}
