/*
 * Carries one ad's display strings to the adapter; nothing is parsed or checked, so a field stays
 * null until set and shows whatever text it is given.
 */
package in.melnotix.gaadi.r;

/**
 * One ad row of LocationSearchViewAllActivity, shown by LocationAdapter. Every field is display
 * text.
 */
public class CarDetail {

    /**
     * No equals or hashCode override: two instances with the same text are different objects to a
     * list's contains or remove.
     */
    private String title;
    private String price;
    private String year;
    private String kmDriven;
    private String adId;
    private String date;
    /**
     * Stored as given; nothing here checks that it is a URL.
     */
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getKmDriven() {
        return kmDriven;
    }

    public void setKmDriven(String kmDriven) {
        this.kmDriven = kmDriven;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
