/*
 * Holds one of the user's own ads as MyAdPostAdapter binds it: each text getter feeds one
 * TextView, and imageUrl feeds the image load. Values are stored as given, so a field never set
 * stays null.
 */
package in.melnotix.gaadi.r;

/**
 * One of the user's own ads as a row of MyAdPostListActivity shows it. Every field is the text the
 * listing API gave (price already formatted, date already shortened).
 */
public class MyAdPostItem {

    /**
     * Keeps Object's equals, so equal text does not make two items equal.
     */
    private String title;
    private String price;
    private String year;
    private String kmDriven;
    private String adId;
    private String date;
    /**
     * status and views are kept as text too, so a view count is not a number here and can't be
     * summed without parsing.
     */
    private String status;
    private String views;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
