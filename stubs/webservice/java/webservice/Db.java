// Stand-in for the app's webservice: its database, H2 in memory (MySQL mode), loaded from the
// module SQL files at start.
package webservice;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

public final class Db {

    private static Connection connection;

    private Db() {
    }

    /** Opens the database and runs each module's webservice/NAME.sql that exists, in order. */
    static synchronized void load(String... modules) throws Exception {
        connection = DriverManager.getConnection("jdbc:h2:mem:webservice;MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "");
        for (String module : modules) {
            try (InputStream sql = Db.class.getResourceAsStream("/webservice/" + module + ".sql")) {
                if (sql != null) {
                    RunScript.execute(connection, new InputStreamReader(sql, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Every row, as maps keyed by the lower-case column labels (an SQL error comes as IllegalStateException). */
    public static synchronized List<Map<String, Object>> rows(String sql, Object... args) {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row, or null. */
    public static Map<String, Object> row(String sql, Object... args) {
        List<Map<String, Object>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs an INSERT, UPDATE or DELETE; returns the number of rows it touched. */
    public static synchronized int exec(String sql, Object... args) {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }
}
