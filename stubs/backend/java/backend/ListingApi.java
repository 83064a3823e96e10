// Stands in for the listing endpoints of the app's REST backend
// (https://<host>.example/api/listing/...): ads (vehicle_listing2, seach_keyword, user_ad_listing,
// add_listing_details, ad_images, ad_view_count, ad_remove, max_id, ad_post, ad_post_images) and
// the reference lists (brand, model, body_type, city, color), on the tables of schema.sql.
// Pictures are named by their bare file name (img_path, Image_File): every screen puts
// "http://<its host>.example/images/Sale_Post/" in front itself.
package backend;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ListingApi {

    static final String NO_USER_AD = "NO USER AD FOUND FOR GIVEN FILTER";
    static final String NO_AD = "NO AD FOUND FOR GIVEN FILTER";
    static final String AD_NOT_FOUND = "AD NOT FOUND";

    /** order_by values the app sends, and the column each sorts by. Nothing else reaches the SQL. */
    private static final Map<String, String> SORT_COLUMNS = Map.of(
            "price", "VC.Price",
            "model_year", "VC.Model_Year",
            "km_driven", "VC.KM_Driven");

    /**
     * An ad as the screens read it: the tbl_Sale_Info columns, the names of its brand, model,
     * variant, colour, body type and city, and its first picture as img_path. Contact_City is
     * the city's name (the lists show "Contact_Location, Contact_City"); City_ID is the stored id.
     */
    private static final String AD_SELECT = "SELECT VC.sln, VC.Sale_Info_ID, VC.User_ID, VC.Vehicle_Type, "
            + "VC.Brand_ID, B.Brand_Name, VC.Model_ID, M.Model_Name, VC.Variant_ID, V.Variant_Name, "
            + "VC.Color_ID, CL.Color_Name, VC.Body_Type_ID, BT.Body_Type_Name, "
            + "VC.Owner_Type, VC.Fuel_Type, VC.Mileage, VC.KM_Driven, VC.Model_Year, VC.Price, "
            + "VC.Contact_City AS City_ID, CT.City_Name, COALESCE(CT.City_Name, VC.Contact_City) AS Contact_City, "
            + "VC.Contact_Location, VC.Contact_Full_Name, VC.Contact_Phone, VC.Short_Description, "
            + "VC.Ad_Title, VC.Key_Word, VC.Ad_Views, VC.Status, VC.Create_Date, VC.Modified_Date, "
            + "(SELECT TOP 1 I.Image_File FROM tbl_Sale_Images I WHERE I.Sale_Info_ID = VC.Sale_Info_ID "
            + "ORDER BY I.Image_ID) AS img_path";

    private static final String AD_FROM = " FROM tbl_Sale_Info VC"
            + " LEFT JOIN tbl_Brand B ON VC.Brand_ID = B.Brand_ID"
            + " LEFT JOIN tbl_Model M ON VC.Model_ID = M.Model_ID"
            + " LEFT JOIN tbl_Variant V ON VC.Variant_ID = V.Variant_ID"
            + " LEFT JOIN tbl_Color CL ON VC.Color_ID = CL.Color_ID"
            + " LEFT JOIN tbl_Body_Type BT ON VC.Body_Type_ID = BT.Body_Type_ID"
            + " LEFT JOIN tbl_City CT ON VC.Contact_City = CT.City_ID";

    private ListingApi() {
    }

    static Api api() {
        return new Api("listing")
                .add("vehicle_listing2", ListingApi::vehicleListing)
                .add("seach_keyword", ListingApi::searchKeywords)
                .add("search_keyword", ListingApi::searchKeywords)
                .add("user_ad_listing", ListingApi::userAdListing)
                .add("add_listing_details", ListingApi::adDetails)
                .add("ad_images", ListingApi::adImages)
                .add("ad_view_count", ListingApi::adViewCount)
                .add("ad_remove", ListingApi::adRemove)
                .add("brand", ListingApi::brands)
                .add("model", ListingApi::models)
                .add("body_type", ListingApi::bodyTypes)
                .add("city", ListingApi::cities)
                .add("color", ListingApi::colors)
                .add("max_id", ListingApi::maxId)
                .add("ad_post", ListingApi::adPost)
                .add("ad_post_images", ListingApi::adPostImage);
    }

    /**
     * Active ads, newest first, narrowed by whichever of these is given: Vehicle_Type, the city
     * (contact_city: a City_Name, or a City_ID), key_word (a phrase found in the title, brand,
     * model or keyword, or in the city or locality: SearchActivity hands a City_Name on as
     * key_word); sorted by order_by (price, Model_Year, KM_Driven) and orderbytype (asc/desc).
     */
    static Reply vehicleListing(Http.Form form, Connection db) throws SQLException {
        StringBuilder sql = new StringBuilder(AD_SELECT).append(AD_FROM).append(" WHERE VC.Status = 'Active'");
        List<Object> params = new ArrayList<>();
        String vehicleType = form.text("Vehicle_Type");
        if (!vehicleType.isEmpty()) {
            sql.append(" AND VC.Vehicle_Type = ?");
            params.add(vehicleType);
        }
        String city = form.text("Contact_City");
        if (!city.isEmpty()) {
            sql.append(" AND (CT.City_Name = ? OR VC.Contact_City = ?)");
            params.add(city);
            params.add(city);
        }
        String keyword = form.text("key_word");
        if (!keyword.isEmpty()) {
            sql.append(" AND (VC.Ad_Title LIKE ? ESCAPE '\\' OR B.Brand_Name LIKE ? ESCAPE '\\'"
                    + " OR M.Model_Name LIKE ? ESCAPE '\\' OR VC.Key_Word LIKE ? ESCAPE '\\'"
                    + " OR CT.City_Name LIKE ? ESCAPE '\\' OR VC.Contact_Location LIKE ? ESCAPE '\\')");
            String pattern = "%" + likeEscape(keyword) + "%";
            for (int i = 0; i < 6; i++) {
                params.add(pattern);
            }
        }
        sql.append(" ORDER BY ");
        String sortColumn = SORT_COLUMNS.get(form.text("order_by").toLowerCase(Locale.ROOT));
        if (sortColumn != null) {
            boolean descending = form.text("orderbytype").equalsIgnoreCase("desc");
            sql.append(sortColumn).append(descending ? " DESC" : " ASC").append(", ");
        }
        sql.append("VC.sln DESC");
        return Reply.list(Db.rows(db, sql.toString(), params.toArray()), "AD FOUND", NO_AD);
    }

    /** The keywords of the active ads (one row per keyword), for the search suggestions. */
    static Reply searchKeywords(Http.Form form, Connection db) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT MAX(Sale_Info_ID) AS Sale_Info_ID, Key_Word"
                + " FROM tbl_Sale_Info WHERE Status = 'Active' AND Key_Word IS NOT NULL AND Key_Word <> ''");
        List<Object> params = new ArrayList<>();
        String vehicleType = form.text("Vehicle_Type");
        if (!vehicleType.isEmpty()) {
            sql.append(" AND Vehicle_Type = ?");
            params.add(vehicleType);
        }
        sql.append(" GROUP BY Key_Word ORDER BY Key_Word");
        return Reply.list(Db.rows(db, sql.toString(), params.toArray()), "KEYWORD FOUND", "NO KEYWORD FOUND");
    }

    /** User_id -> that user's ads, whatever their status, newest first. */
    static Reply userAdListing(Http.Form form, Connection db) throws SQLException {
        Long userId = UserApi.parseId(form.text("User_ID"));
        if (userId == null) {
            return Reply.fail(NO_USER_AD, new ArrayList<>());
        }
        return Reply.list(Db.rows(db, AD_SELECT + AD_FROM + " WHERE VC.User_ID = ? ORDER BY VC.Create_Date DESC, VC.sln DESC",
                userId), "USER AD FOUND", NO_USER_AD);
    }

    /**
     * Sale_Info_ID -> [the ad with its seller]: First_Name, Last_Name, Email, Phone, Photo,
     * Firebase_UserID and user_created_Date of the user who posted it (Create_Date stays the ad's).
     */
    static Reply adDetails(Http.Form form, Connection db) throws SQLException {
        String sql = AD_SELECT + ", U.First_Name, U.Last_Name, U.Email, U.Phone, U.Photo, U.Firebase_UserID, "
                + "U.Create_Date AS user_created_Date" + AD_FROM
                + " LEFT JOIN tbl_User U ON VC.User_ID = U.User_ID WHERE VC.Sale_Info_ID = ?";
        return Reply.list(Db.rows(db, sql, form.text("Sale_Info_ID")), "AD FOUND", AD_NOT_FOUND);
    }

    /** Sale_Info_ID -> its pictures (Image_ID, Sale_Info_ID, Image_File), in upload order. */
    static Reply adImages(Http.Form form, Connection db) throws SQLException {
        return Reply.list(Db.rows(db, "SELECT Image_ID, Sale_Info_ID, Image_File FROM tbl_Sale_Images"
                + " WHERE Sale_Info_ID = ? ORDER BY Image_ID", form.text("Sale_Info_ID")), "IMAGE FOUND", "NO IMAGE FOUND");
    }

    /** Sale_Info_ID -> one more view; answers [{Sale_Info_ID, Ad_Views}]. */
    static Reply adViewCount(Http.Form form, Connection db) throws SQLException {
        String adId = form.text("Sale_Info_ID");
        int changed = Db.update(db, "UPDATE tbl_Sale_Info SET Ad_Views = COALESCE(Ad_Views, 0) + 1 WHERE Sale_Info_ID = ?", adId);
        if (changed == 0) {
            return Reply.fail(AD_NOT_FOUND, new ArrayList<>());
        }
        return Reply.ok("AD VIEW COUNTED",
                Db.rows(db, "SELECT Sale_Info_ID, Ad_Views FROM tbl_Sale_Info WHERE Sale_Info_ID = ?", adId));
    }

    /** Sale_Info_ID -> the ad and its picture rows are deleted (the picture files stay). */
    static Reply adRemove(Http.Form form, Connection db) throws SQLException {
        String adId = form.text("Sale_Info_ID");
        Db.update(db, "DELETE FROM tbl_Sale_Images WHERE Sale_Info_ID = ?", adId);
        int removed = Db.update(db, "DELETE FROM tbl_Sale_Info WHERE Sale_Info_ID = ?", adId);
        return removed == 0 ? Reply.fail(AD_NOT_FOUND, new ArrayList<>()) : Reply.ok("AD REMOVED", new ArrayList<>());
    }

    /** Vehicle_Type (Bike/Car, any case; blank for all) -> [{Brand_ID, Brand_Name, Vehicle_Type}]. */
    static Reply brands(Http.Form form, Connection db) throws SQLException {
        String vehicleType = form.text("Vehicle_Type");
        List<Map<String, Object>> rows = vehicleType.isEmpty()
                ? Db.rows(db, "SELECT Brand_ID, Brand_Name, Vehicle_Type FROM tbl_Brand WHERE Status = 'Active' ORDER BY Brand_Name")
                : Db.rows(db, "SELECT Brand_ID, Brand_Name, Vehicle_Type FROM tbl_Brand WHERE Status = 'Active'"
                + " AND Vehicle_Type = ? ORDER BY Brand_Name", vehicleType);
        return Reply.list(rows, "BRAND FOUND", "NO BRAND FOUND");
    }

    /** Brand_ID -> [{Model_ID, Model_Name, Brand_ID}]. */
    static Reply models(Http.Form form, Connection db) throws SQLException {
        return Reply.list(Db.rows(db, "SELECT Model_ID, Model_Name, Brand_ID FROM tbl_Model WHERE Status = 'Active'"
                + " AND Brand_ID = ? ORDER BY Model_Name", form.text("Brand_ID")), "MODEL FOUND", "NO MODEL FOUND");
    }

    /** -> [{Body_Type_ID, Body_Type_Name}]. */
    static Reply bodyTypes(Http.Form form, Connection db) throws SQLException {
        return Reply.list(Db.rows(db, "SELECT Body_Type_ID, Body_Type_Name FROM tbl_Body_Type WHERE Status = 'Active'"
                + " ORDER BY LEN(Body_Type_ID), Body_Type_ID"), "BODY TYPE FOUND", "NO BODY TYPE FOUND");
    }

    /** -> [{City_ID, City_Name}]. */
    static Reply cities(Http.Form form, Connection db) throws SQLException {
        return Reply.list(Db.rows(db, "SELECT City_ID, City_Name FROM tbl_City WHERE Status = 'Active' ORDER BY City_Name"),
                "CITY FOUND", "NO CITY FOUND");
    }

    /** -> [{Color_ID, Color_Name}] (the app asks with a GET). */
    static Reply colors(Http.Form form, Connection db) throws SQLException {
        return Reply.list(Db.rows(db, "SELECT Color_ID, Color_Name FROM tbl_Color WHERE Status = 'Active' ORDER BY LEN(Color_ID), Color_ID"),
                "COLOR FOUND", "NO COLOR FOUND");
    }

    /**
     * -> [{ID}], the number for the next ad: one more than the highest sln. The app names the ad
     * "AD_" + ID and posts it with ad_post.
     */
    static Reply maxId(Http.Form form, Connection db) throws SQLException {
        return Reply.ok("MAX ID", Db.rows(db, "SELECT COALESCE(MAX(sln), 0) + 1 AS ID FROM tbl_Sale_Info"));
    }

    /**
     * Stores an ad with every field AdPostFifthLayout sends: Sale_Info_ID, User_ID, Brand_ID,
     * Model_ID, Variant_ID, Color_ID, Body_Type_ID, Vehicle_Type, Owner_Type, Fuel_Type, Mileage,
     * KM_Driven, Model_Year, Price, Contact_City (a City_ID; a City_Name is stored as its id),
     * Contact_Location, Contact_Full_Name, Contact_Phone, Short_Description, Status, Create_Date
     * (MM/dd/yyyy), Ad_Title, Key_Word, Ad_Views. Answers the stored ad.
     */
    static Reply adPost(Http.Form form, Connection db) throws SQLException {
        String adId = form.text("Sale_Info_ID");
        if (adId.isEmpty()) {
            return Reply.fail("Sale_Info_ID IS REQUIRED", null);
        }
        List<String> invalid = new ArrayList<>();
        Long userId = UserApi.parseId(form.text("User_ID"));
        if (userId == null) {
            invalid.add("User_ID");
        }
        BigDecimal price = number(form.text("Price"));
        if (price == null) {
            invalid.add("Price");
        }
        Integer kmDriven = whole(form.text("KM_Driven"));
        if (kmDriven == null) {
            invalid.add("KM_Driven");
        }
        Integer modelYear = whole(form.text("Model_Year"));
        if (modelYear == null) {
            invalid.add("Model_Year");
        }
        if (!invalid.isEmpty()) {
            return Reply.fail("INVALID " + String.join(", ", invalid), null);
        }
        if (Db.firstRow(db, "SELECT sln FROM tbl_Sale_Info WHERE Sale_Info_ID = ?", adId) != null) {
            return Reply.fail("AD ALREADY EXISTS", null);
        }
        LocalDateTime created = Db.parseDate(form.text("Create_Date"));
        Integer views = whole(form.text("Ad_Views"));
        String status = form.text("Status");
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("Sale_Info_ID", adId);
        values.put("User_ID", userId);
        values.put("Vehicle_Type", form.text("Vehicle_Type"));
        values.put("Brand_ID", form.text("Brand_ID"));
        values.put("Model_ID", form.text("Model_ID"));
        values.put("Variant_ID", form.text("Variant_ID"));
        values.put("Color_ID", form.text("Color_ID"));
        values.put("Body_Type_ID", form.text("Body_Type_ID"));
        values.put("Owner_Type", form.text("Owner_Type"));
        values.put("Fuel_Type", form.text("Fuel_Type"));
        values.put("Mileage", form.text("Mileage"));
        values.put("KM_Driven", kmDriven);
        values.put("Model_Year", modelYear);
        values.put("Price", price);
        values.put("Contact_City", cityId(db, form.text("Contact_City")));
        values.put("Contact_Location", form.text("Contact_Location"));
        values.put("Contact_Full_Name", form.text("Contact_Full_Name"));
        values.put("Contact_Phone", form.text("Contact_Phone"));
        values.put("Short_Description", form.text("Short_Description"));
        values.put("Ad_Title", form.text("Ad_Title"));
        values.put("Key_Word", form.text("Key_Word"));
        values.put("Ad_Views", views == null ? 0 : views);
        values.put("Status", status.isEmpty() ? "Active" : status);
        values.put("Create_Date", created == null ? LocalDateTime.now() : created);
        values.put("Modified_Date", LocalDateTime.now());
        String columns = String.join(", ", values.keySet());
        String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
        Db.update(db, "INSERT INTO tbl_Sale_Info (" + columns + ") VALUES (" + marks + ")", values.values().toArray());
        return Reply.ok("AD POSTED", Db.firstRow(db, AD_SELECT + AD_FROM + " WHERE VC.Sale_Info_ID = ?", adId));
    }

    /** Sale_Info_ID, Image_File -> one picture row for a stored ad. */
    static Reply adPostImage(Http.Form form, Connection db) throws SQLException {
        String adId = form.text("Sale_Info_ID");
        String file = form.text("Image_File");
        if (file.isEmpty()) {
            return Reply.fail("Image_File IS REQUIRED", null);
        }
        if (Db.firstRow(db, "SELECT sln FROM tbl_Sale_Info WHERE Sale_Info_ID = ?", adId) == null) {
            return Reply.fail(AD_NOT_FOUND, null);
        }
        long imageId = Db.insert(db, "INSERT INTO tbl_Sale_Images (Sale_Info_ID, Image_File, Create_Date) VALUES (?, ?, ?)",
                adId, file, LocalDateTime.now());
        return Reply.ok("IMAGE ADDED",
                Db.firstRow(db, "SELECT Image_ID, Sale_Info_ID, Image_File FROM tbl_Sale_Images WHERE Image_ID = ?", imageId));
    }

    /** The City_ID of a city given by id or by name; other text is kept as it is. */
    private static String cityId(Connection db, String city) throws SQLException {
        Map<String, Object> row = Db.firstRow(db, "SELECT TOP 1 City_ID FROM tbl_City WHERE City_ID = ? OR City_Name = ?"
                + " ORDER BY CASE WHEN City_ID = ? THEN 0 ELSE 1 END", city, city, city);
        return row == null ? city : (String) row.get("City_ID");
    }

    /** A LIKE pattern piece that matches the text literally. */
    private static String likeEscape(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** A number as typed ("1,50,000", "150000.50"), or null. */
    private static BigDecimal number(String text) {
        String digits = text.replace(",", "").replace(" ", "");
        if (digits.isEmpty()) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(digits);
            return value.signum() < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer whole(String text) {
        BigDecimal value = number(text);
        if (value == null) {
            return null;
        }
        try {
            return value.intValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }
}
