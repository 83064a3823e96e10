// Stands in for the user endpoints of the app's REST backend (https://<host>.example/api/user/...):
// login_email, login_email_pass, login_phone_pass, register, update_firebase_userid, on tbl_User.
// Passwords are kept and compared exactly as the app sends them (the app's own protocol).
package backend;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Map;

final class UserApi {

    static final String USER_NOT_FOUND = "USER NOT FOUND";
    static final String INCORRECT_PASSWORD = "INCORRECT PASSWORD";

    /** The user as the app reads it (User_ID, First_Name, Last_Name, Phone, Email, Password, Photo, Firebase_UserID). */
    private static final String USER_COLUMNS = "User_ID, First_Name, Last_Name, Email, Password, Phone, Photo, "
            + "Firebase_UserID, Status, Create_Date, Modified_Date";

    private UserApi() {
    }

    static Api api() {
        return new Api("user")
                .add("login_email", UserApi::loginEmail)
                .add("login_email_pass", UserApi::loginEmailPassword)
                .add("login_phone_pass", UserApi::loginPhonePassword)
                .add("register", UserApi::register)
                .add("update_firebase_userid", UserApi::updateFirebaseUserId);
    }

    /** Email -> the user (Google and Facebook sign-in: no password). */
    static Reply loginEmail(Http.Form form, Connection db) throws SQLException {
        Map<String, Object> user = byEmail(db, form.text("Email"));
        return user == null ? Reply.fail(USER_NOT_FOUND, null) : Reply.ok("USER FOUND", user);
    }

    /** Email, Password -> the user, or USER NOT FOUND / INCORRECT PASSWORD. */
    static Reply loginEmailPassword(Http.Form form, Connection db) throws SQLException {
        return checkPassword(byEmail(db, form.text("Email")), form.raw("Password"));
    }

    /** Phone, Password -> the user, or USER NOT FOUND / INCORRECT PASSWORD. */
    static Reply loginPhonePassword(Http.Form form, Connection db) throws SQLException {
        String phone = form.text("Phone");
        Map<String, Object> user = phone.isEmpty() ? null
                : Db.firstRow(db, "SELECT TOP 1 " + USER_COLUMNS + " FROM tbl_User WHERE Phone = ? ORDER BY User_ID", phone);
        return checkPassword(user, form.raw("Password"));
    }

    private static Reply checkPassword(Map<String, Object> user, String password) {
        if (user == null) {
            return Reply.fail(USER_NOT_FOUND, null);
        }
        if (password == null || !password.equals(user.get("Password"))) {
            return Reply.fail(INCORRECT_PASSWORD, null);
        }
        return Reply.ok("LOGIN SUCCESSFUL", user);
    }

    /**
     * First_Name, Last_Name, Email, Photo, Password, Phone, Firebase_UserID -> the new user.
     * An email already registered is refused, unless its row has no Firebase_UserID yet: the app's
     * own SQL (SignUpActivity's Google sign-up) inserts a bare row before this call, which completes it.
     */
    static Reply register(Http.Form form, Connection db) throws SQLException {
        String email = form.text("Email");
        if (email.isEmpty()) {
            return Reply.fail("EMAIL IS REQUIRED", null);
        }
        Map<String, Object> existing = byEmail(db, email);
        String now = Db.REPLY_DATE.format(LocalDateTime.now());
        if (existing != null && "".equals(existing.get("Firebase_UserID"))) {
            long userId = ((Number) existing.get("User_ID")).longValue();
            Db.update(db, "UPDATE tbl_User SET First_Name = ?, Last_Name = ?, Password = ?, Phone = ?, Photo = ?, "
                            + "Firebase_UserID = ?, Modified_Date = ? WHERE User_ID = ?",
                    form.text("First_Name"), form.text("Last_Name"), nullToEmpty(form.raw("Password")),
                    form.text("Phone"), form.text("Photo"), form.text("Firebase_UserID"), now, userId);
            return Reply.ok("USER REGISTERED", byId(db, userId));
        }
        if (existing != null) {
            return Reply.fail("EMAIL ALREADY REGISTERED", null);
        }
        long userId = Db.insert(db,
                "INSERT INTO tbl_User (First_Name, Last_Name, Email, Password, Phone, Photo, Firebase_UserID, "
                        + "Status, Create_Date, Modified_Date) VALUES (?, ?, ?, ?, ?, ?, ?, 'Active', ?, ?)",
                form.text("First_Name"), form.text("Last_Name"), email, nullToEmpty(form.raw("Password")),
                form.text("Phone"), form.text("Photo"), form.text("Firebase_UserID"), now, now);
        return Reply.ok("USER REGISTERED", byId(db, userId));
    }

    /** User_ID, Firebase_UserID -> the updated user. */
    static Reply updateFirebaseUserId(Http.Form form, Connection db) throws SQLException {
        Long userId = parseId(form.text("User_ID"));
        if (userId == null || byId(db, userId) == null) {
            return Reply.fail(USER_NOT_FOUND, null);
        }
        Db.update(db, "UPDATE tbl_User SET Firebase_UserID = ?, Modified_Date = ? WHERE User_ID = ?",
                form.text("Firebase_UserID"), Db.REPLY_DATE.format(LocalDateTime.now()), userId);
        return Reply.ok("FIREBASE USER ID UPDATED", byId(db, userId));
    }

    private static Map<String, Object> byEmail(Connection db, String email) throws SQLException {
        if (email.isEmpty()) {
            return null;
        }
        return Db.firstRow(db, "SELECT TOP 1 " + USER_COLUMNS + " FROM tbl_User WHERE Email = ? ORDER BY User_ID", email);
    }

    private static Map<String, Object> byId(Connection db, long userId) throws SQLException {
        return Db.firstRow(db, "SELECT " + USER_COLUMNS + " FROM tbl_User WHERE User_ID = ?", userId);
    }

    /** A whole number, or null ("not_provided" and the like). */
    static Long parseId(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
