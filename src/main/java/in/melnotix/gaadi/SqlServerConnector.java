/*
 * Opens a JDBC connection from a properties file: a path in the system property wins, otherwise
 * the class-path resource is read. Loading the driver class by name lets it register with
 * DriverManager before the URL is resolved.
 */
package in.melnotix.gaadi;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens a JDBC connection to the app's SQL Server database. The driver, URL, user and password
 * are settings, read from sqlserver.properties on the class path, or from the file that the system
 * property sqlserver.properties names (stubs/backend/sqlserver.properties: the backend stand-in).
 */
public class SqlServerConnector {

    /**
     * Returns an open connection, or null when the database can't be reached. The caller closes it.
     */
    public Connection connect() {
        String file = System.getProperty("sqlserver.properties");
        // A missing class-path resource yields a null stream, so load throws and the catch returns
        // null; any stream opened is closed once the block ends.
        try (InputStream in = file != null ? new FileInputStream(file)
                : SqlServerConnector.class.getClassLoader().getResourceAsStream("sqlserver.properties")) {
            Properties settings = new Properties();
            settings.load(in);
            Class.forName(settings.getProperty("driver"));
            return DriverManager.getConnection(settings.getProperty("url"),
                    settings.getProperty("user"), settings.getProperty("password"));
        } catch (Exception e) {
            Log.e("SqlServerConnector", "No connection: " + e.getMessage());
            return null;
        }
    }
}
