/*
 * Shared helpers for the loader tests. They drain a stream into a string, build an in-memory tar
 * from name and content pairs, open the loader's database with chosen tables emptied, and flatten
 * query results into "a|b|c" strings. These strings let assertions compare whole tables with one
 * call to List.toString.
 */
package com.jalnorex.jloader.main;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;
import com.jalnorex.jloader.processor.impl.util.sql.SqlConnectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * What several tests read and write: streams, tars and the database's rows.
 */
public class TestSupport {

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // InputStream.read returns -1 at the end, and 0 only for an empty buffer, so the loop ends
        // when the stream is drained.
        for (int n; (n = in.read(b)) > 0;) {
            bos.write(b, 0, n);
        }
        // Bytes are decoded with the platform's default charset.
        return bos.toString();
    }

    /** a tar of the entries, names and contents alternating */
    public static byte[] tar(Object[] entries) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        TarOutputStream tos = new TarOutputStream(bos);
        // Entries go in pairs: an even index holds the name and the next index holds its bytes. An
        // odd-length array throws at i + 1.
        for (int i = 0; i < entries.length; i += 2) {
            byte[] data = (byte[]) entries[i + 1];
            TarEntry entry = new TarEntry((String) entries[i]);
            // The size must be set before putNextEntry, because the tar header written there
            // carries it.
            entry.setSize(data.length);
            tos.putNextEntry(entry);
            tos.write(data);
            tos.closeEntry();
        }
        tos.close();
        return bos.toByteArray();
    }

    /** a connection to the loader's database (db.* settings), with the tables emptied */
    public static Connection connect(String[] tables) throws Exception {
        Connection db = SqlConnectionUtil.getConnection();
        for (int i = 0; i < tables.length; i++) {
            // Each table name is concatenated into the statement as given. Every row is deleted,
            // and the commit below makes the empty tables visible to the loader's own connections.
            db.createStatement().executeUpdate("DELETE FROM " + tables[i]);
        }
        db.commit();
        return db;
    }

    /** rows of a query, columns joined by "|" */
    public static List rows(Connection db, String sql) throws Exception {
        List rows = new ArrayList();
        ResultSet rs = db.createStatement().executeQuery(sql);
        while (rs.next()) {
            StringBuffer row = new StringBuffer();
            // JDBC columns count from 1. The separator goes only before the second and later
            // columns, so three columns give "a|b|c". A SQL NULL is appended as "null".
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        // The commit ends the transaction the query opened, so the connection's next query is not
        // held to the same view.
        db.commit();
        return rows;
    }
}
