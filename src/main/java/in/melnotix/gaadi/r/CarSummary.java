/*
 * Holds one home-grid card's display strings; it carries location rather than city, and no
 * distance driven or date. Nothing is parsed, so unset fields stay null.
 */
package in.melnotix.gaadi.r;

/**
 * One listing in the home screen's grid (MainActivity, HorizontalBikeAdapter).
 */
public class CarSummary {

    private String title;
    private String price;
    private String year;
    private String location;
    /**
     * adId is the only field that identifies the card; the rest is display text, and the class
     * keeps Object's equals.
     */
    private String adId;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
