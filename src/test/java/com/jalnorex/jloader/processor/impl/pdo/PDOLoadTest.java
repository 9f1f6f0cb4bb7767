/*
 * Loads the PDO example configuration through JLoader.run into the jloader database and checks the
 * rows, the load log and the captured log lines. Before each test, setUp empties the tables the
 * loader writes. Some tests change the SITE row of jloader_pdo_record_type to steer the loader,
 * and each restores it in finally so later tests see the usual configuration. Extra inputs are
 * written to a temporary folder.
 */
package com.jalnorex.jloader.processor.impl.pdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.main.LogCapture;
import com.jalnorex.jloader.main.TestSupport;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PDO example of the README (conf/pdo), loaded from JLoader into MariaDB.
 */
public class PDOLoadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogCapture log;

    private Connection db;

    @Before
    public void setUp() throws Exception {
        log = new LogCapture();
        // These tables are emptied before each test, so each assertion sees only the rows its own
        // run wrote.
        db = TestSupport.connect(new String[] {"pdo_cell", "pdo_site", "pdo_load_log", "JLOADER_NE_LIST_TMP"});
    }

    @After
    public void tearDown() throws Exception {
        log.close();
        // Closed after the LogCapture is detached, since both were opened in setUp.
        db.close();
    }

    private static int run(String file) {
        return JLoader.run(new String[] {"-config", "conf/pdo/jloader.xml", "-log", "conf/log4j.xml", file});
    }

    private List rows(String sql) throws Exception {
        return TestSupport.rows(db, sql);
    }

    @Test
    public void configurationFileLoad() throws Exception {
        assertEquals(0, run("conf/pdo/SITE1_20261212.pdo"));
        // A "null" field is a NULL column, here a value missing from the input record.
        assertEquals("[C1|2026-12-12 10:00:00.0|5|0.25, C2|2026-12-12 10:00:00.0|null|1.50, C3|2026-12-12 10:15:00.0|7|null]",
                rows("SELECT * FROM pdo_cell ORDER BY CELL_ID").toString());
        assertEquals("[S1|2026-12-12 10:00:00.0|3]", rows("SELECT * FROM pdo_site").toString());
        // per-table procedures, then the per-file one reading the pattern's attribute
        assertEquals("[SITE1_20261212.pdo|pdo_cell|3|null, SITE1_20261212.pdo|pdo_site|1|null, SITE1_20261212.pdo|null|null|SITE1]",
                rows("SELECT * FROM pdo_load_log ORDER BY site, table_name").toString());
        assertEquals("[NE1|101, NE2|102]", rows("SELECT * FROM JLOADER_NE_LIST_TMP ORDER BY NE_NAME").toString());
        // The summary line reports 6 records, 4 batched inserts and 1 successful post-load
        // procedure, with none failed.
        assertTrue(log.contains("records matched/unmatched, batched inserts, post load procedures successful/failed: 6, 4 / 1"));
    }

    @Test
    public void databaseConfigurationWithDuplicateKey() throws Exception {
        // The run returns -1 because of the duplicate key and the unknown record type XXX. Still,
        // the first C1 row and the S2 row are in the tables afterward.
        assertEquals(-1, run("conf/pdo/SITE2_20261212.pdb"));
        assertEquals("[C1|2026-12-12 10:00:00.0|5|0.25]", rows("SELECT * FROM pdo_cell").toString());
        assertEquals("[S2|2026-12-12 11:00:00.0|4]", rows("SELECT * FROM pdo_site").toString());
        assertTrue(log.contains("WARN Found duplicate key CELL-#-C1-#-2026-12-12 10:00"));
        assertTrue(log.contains("Found no match for record type XXX"));
        // a single key column is a key too
        setRecordType("key_columns = 'SITE_ID'");
        // The try holds the run that relies on the changed key_columns. The finally sets it back
        // to NULL even when an assertion fails.
        try {
            assertEquals(-1, run(file("SITE5_20261212.pdb", "SITE|S5|2026-12-12 10:00|1\nSITE|S5|2026-12-12 11:00|2\n")));
            assertEquals("[S5|2026-12-12 10:00:00.0|1]", rows("SELECT * FROM pdo_site WHERE SITE_ID = 'S5'").toString());
            assertTrue(log.contains("WARN Found duplicate key SITE-#-S5"));
        } finally {
            setRecordType("key_columns = NULL");
        }
    }

    @Test
    public void failedPostLoadProcedureEndsTheLoadAndClosesItsConnection() throws Exception {
        // Points the SITE post-load procedure at a name that does not exist. The finally puts back
        // pdo_count_rows.
        setRecordType("post_load_proc = 'pdo_no_such_proc'");
        try {
            // The count includes this test's own connection, so it is compared with its value
            // before the run rather than with zero.
            int before = connections();
            assertEquals(-1, run(file("SITE6_20261212.pdb", "SITE|S6|2026-12-12 10:00|1\n")));
            assertTrue(log.contains("Exception while executing post load procedure pdo_no_such_proc"));
            // Polls up to 20 times at 100 ms, about 2 seconds, for the loader's connection to
            // disappear from the process list.
            for (int i = 0; i < 20 && connections() > before; i++) {
                Thread.sleep(100);
            }
            assertEquals(before, connections());
            // No SITE row remains after the failed procedure.
            assertEquals(0, rows("SELECT * FROM pdo_site").size());
        } finally {
            setRecordType("post_load_proc = 'pdo_count_rows'");
        }
    }

    private void setRecordType(String assignment) throws Exception {
        // The assignment is concatenated into the SQL and applies only to the SITE record type.
        // The commit makes it visible to the loader's connection.
        db.createStatement().executeUpdate("UPDATE jloader_pdo_record_type SET " + assignment + " WHERE record_type = 'SITE'");
        db.commit();
    }

    private int connections() throws Exception {
        // Counts every session on the jloader database in MariaDB's process list, this test's
        // connection included.
        return rows("SELECT id FROM information_schema.processlist WHERE db = 'jloader'").size();
    }

    private String file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
        return f.getPath();
    }

    @Test
    public void multiHeaderLoad() throws Exception {
        // The CSV holds several header lines. Each header selects the record layout for the lines
        // after it.
        assertEquals(0, run("conf/pdo/SITE3_20261212.csv"));
        assertEquals("[C7|2026-12-12 12:00:00.0|9|0.75, C8|2026-12-12 12:00:00.0|1|null]",
                rows("SELECT * FROM pdo_cell ORDER BY CELL_ID").toString());
        assertEquals("[S3|2026-12-12 12:00:00.0|2]", rows("SELECT * FROM pdo_site").toString());
        // A header that matches no configured layout is only warned about, and the run still
        // returns 0.
        assertTrue(log.contains("WARN Configuration problem. No match found for header: '#FOO,BAR'"));
        assertEquals("[pdo_cell|2, pdo_site|1]", rows("SELECT table_name, row_count FROM pdo_load_log ORDER BY table_name").toString());
    }

    @Test
    public void badDateFailsTheLoadAndCommitsNothing() throws Exception {
        // The second line's date is in a different format from the first, so parsing it fails the
        // whole run.
        assertEquals(-1, run(file("SITE4_20261212.pdo", "CELL|C1|2026-12-12 10:00|5|1\nCELL|C2|12/12/2026|5|1\n")));
        assertTrue(log.contains("ParseException when attempting to parse date from text 12/12/2026"));
        // the failed load's connection stays open until the loader's process ends
        ResultSet rs = db.createStatement().executeQuery(
                "SELECT id FROM information_schema.processlist WHERE db = 'jloader' AND id <> CONNECTION_ID()");
        while (rs.next()) {
            db.createStatement().execute("KILL " + rs.getLong(1));
        }
        assertEquals(0, rows("SELECT * FROM pdo_cell").size());
    }
}
