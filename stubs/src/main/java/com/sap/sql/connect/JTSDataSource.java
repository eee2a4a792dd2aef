// Stand-in for the Open SQL data sources of the application server: every name leads to one embedded
// H2 database (-Dvmc.sql.url, else -Dvmc.sql.mode=file (default, folder db/ of the kernel's working
// folder) or mem), which gets the tables of schema.sql on first use.
package com.sap.sql.connect;

import com.sap.vmc.krn.KernelSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The data source of the system's database (and of each named one, e.g. "jdbc/DEFAULT").
 */
public final class JTSDataSource {

    private static DataSource dataSource;

    private JTSDataSource() {
    }

    public static DataSource getDataSource() {
        return getDataSource("jdbc/DEFAULT");
    }

    /** The data source of that name: all names share the one database. */
    public static synchronized DataSource getDataSource(String name) {
        if (dataSource == null) {
            JdbcDataSource h2 = new JdbcDataSource();
            h2.setURL(url());
            h2.setUser("SAPSYS");
            h2.setPassword("");
            applySchema(h2);
            dataSource = h2;
        }
        return dataSource;
    }

    private static String url() {
        String url = KernelSettings.get("vmc.sql.url");
        if (url != null) {
            return url;
        }
        if ("mem".equals(KernelSettings.get("vmc.sql.mode", "file"))) {
            return "jdbc:h2:mem:opensql;DB_CLOSE_DELAY=-1";
        }
        return "jdbc:h2:file:" + new File(KernelSettings.workDir(), "db/opensql").getAbsolutePath();
    }

    /** Runs the statements of schema.sql (CREATE TABLE IF NOT EXISTS ...). */
    private static void applySchema(DataSource ds) {
        String script;
        try (InputStream in = JTSDataSource.class.getResourceAsStream("schema.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
            for (String statement : sql.toString().split(";")) {
                if (statement.trim().length() > 0) {
                    st.execute(statement);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create the tables of the Open SQL database", e);
        }
    }
}
