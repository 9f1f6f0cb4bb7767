/*
 * Loads the 3GPP XML examples through JLoader.run, one run after another in this process, into the
 * jloader database. It checks cell and RNC rows, the load log and file-load events. Inputs are
 * copies of the two example intervals under other names, or a tar of both. The file name selects
 * handling such as remediation, uniqueness or time zones. Some tests change the configuration file
 * or database constraints and undo the change in finally.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.main.LogCapture;
import com.jalnorex.jloader.main.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 3GPP XML example of the README (conf/xml), loaded from JLoader into MariaDB.
 */
public class XML3GPPLoadTest {

    /**
     * FIRST and SECOND are consecutive 15-minute intervals for RNC01: 10:00 to 10:15 and 10:15 to
     * 10:30.
     */
    private static final String FIRST = "A20261212.1000-1015_RNC01.xml";

    private static final String SECOND = "A20261212.1015-1030_RNC01.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogCapture log;

    private Connection db;

    @Before
    public void setUp() throws Exception {
        log = new LogCapture();
        // Emptied before each test, so each test sees only its own loads and events.
        db = TestSupport.connect(new String[] {"xml_cell", "xml_rnc", "xml_load_log", "jloader_file_load_event"});
    }

    @After
    public void tearDown() throws Exception {
        log.close();
        db.close();
    }

    /** runs the loader in this process, one run after the other, as a caller of JLoader.run may */
    private static int run(String file) throws Exception {
        return run("conf/xml/jloader.xml", file);
    }

    private static int run(String config, String file) throws Exception {
        return JLoader.run(new String[] {"-config", config, "-log", "conf/log4j.xml", file});
    }

    /** a copy of an example file under another name, with one text replaced */
    private String copy(String example, String name, String from, String to) throws Exception {
        // Replacing "" with "" leaves the text unchanged, so callers passing two empty strings get
        // a plain copy under the new name.
        String xml = new String(Files.readAllBytes(Paths.get("conf/xml", example)), "UTF-8");
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), xml.replace(from, to).getBytes("UTF-8"));
        return f.getPath();
    }

    private String tarOfExamples(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Name and content pairs in the order TestSupport.tar expects, FIRST first.
        Files.write(f.toPath(), TestSupport.tar(new Object[] {FIRST, Files.readAllBytes(Paths.get("conf/xml", FIRST)),
                SECOND, Files.readAllBytes(Paths.get("conf/xml", SECOND))}));
        return f.getPath();
    }

    private List rows(String sql) throws Exception {
        return TestSupport.rows(db, sql);
    }

    /**
     * Ordered by time, then by name, so one interval's three cells come before the next
     * interval's.
     */
    private static final String CELLS = "SELECT * FROM xml_cell ORDER BY TSTAMP, FDN";

    @Test
    public void tarLoadsEachEntry() throws Exception {
        String tar = tarOfExamples("rnc.tar");
        // Each interval yields three cells, so the tar gives six rows.
        assertEquals(0, run(tar));
        assertEquals("[ROOT-RNC01-RNC01-1-C1|2026-12-12 10:00:00.0|900|10|1|2, "
                + "ROOT-RNC01-RNC01-1-C2|2026-12-12 10:00:00.0|900|20|3|4, "
                + "ROOT-RNC01-RNC02-1-C9|2026-12-12 10:00:00.0|900|30|5|6, "
                + "ROOT-RNC01-RNC01-1-C1|2026-12-12 10:15:00.0|900|11|1|2, "
                + "ROOT-RNC01-RNC01-1-C2|2026-12-12 10:15:00.0|900|21|3|4, "
                + "ROOT-RNC01-RNC02-1-C9|2026-12-12 10:15:00.0|900|31|5|6]", rows(CELLS).toString());
        assertEquals("[ROOT-RNC01-RNC01-1-1|2026-12-12 10:00:00.0|55, ROOT-RNC01-RNC02-1-1|2026-12-12 10:00:00.0|65, "
                + "ROOT-RNC01-RNC01-1-1|2026-12-12 10:15:00.0|56, ROOT-RNC01-RNC02-1-1|2026-12-12 10:15:00.0|66]",
                rows("SELECT * FROM xml_rnc ORDER BY TSTAMP, FDN").toString());
        // one load per entry: the per-table procedures and the per-file one run twice
        assertEquals("[" + tar + "|3, " + tar + "|6, V1_xml_cell_UtranCell|null, V1_xml_cell_UtranCell|null, "
                + "V1_xml_rnc_RncFunction|null, V1_xml_rnc_RncFunction|null]",
                rows("SELECT * FROM xml_load_log ORDER BY load_ref, row_count").toString());
        // one file-load event per file
        assertEquals("[FILE_LOAD_S|" + tar + ".log|2026-12-12 10:00:00.0, FILE_LOAD_S|" + tar + ".log|2026-12-12 10:15:00.0]",
                rows("SELECT file_status, file_name, file_tstamp FROM jloader_file_load_event ORDER BY file_tstamp").toString());
        // The counter group configuration for version V1 is read from the database, as the log
        // shows.
        assertTrue(log.contains("Counter group table config for V1 fetched"));
    }

    @Test
    public void persistentReaderLoadsTheTarOnce() throws Exception {
        // The same tar under a .ptar name. One load covers both entries, so each per-table
        // procedure logs once and one file event is written.
        assertEquals(0, run(tarOfExamples("rnc.ptar")));
        assertEquals(6, rows(CELLS).size());
        assertEquals("[V1_xml_cell_UtranCell, V1_xml_rnc_RncFunction]",
                rows("SELECT load_ref FROM xml_load_log WHERE row_count IS NULL ORDER BY load_ref").toString());
        assertEquals(1, rows("SELECT * FROM jloader_file_load_event").size());
    }

    @Test
    public void ranosVersionFromNesw() throws Exception {
        // The name alone differs. Its "P5" and "ranos" parts select the version ERC.RANOS.P5MD
        // instead of V1.
        assertEquals(0, run(copy(FIRST, "A20261212.1000-1015_P5.ranos.xml", "", "")));
        assertTrue(log.contains("Counter group table config for ERC.RANOS.P5MD fetched"));
        assertEquals(3, rows(CELLS).size());
    }

    @Test
    public void remediationLoadsTheDifferenceOfAccumulators() throws Exception {
        File dir = tmp.newFolder("remediation");
        // Set in this JVM, where run calls the loader, so the remediation files go to the temp
        // folder checked below.
        System.setProperty("remediation.dir", dir.getPath());
        assertEquals(0, run(copy(FIRST, "A20261212.1000-1015_RNC01.rem.xml", "", "")));
        // The second interval must load after the first, since its values are compared with what
        // the first left.
        assertEquals(0, run(copy(SECOND, "A20261212.1015-1030_RNC01.rem.xml", "", "")));
        // pmAttempts is an accumulator; the first interval has nothing to be compared with
        assertEquals("[ROOT-RNC01-RNC01-1-C1|2026-12-12 10:15:00.0|900|1|1|2, "
                + "ROOT-RNC01-RNC01-1-C2|2026-12-12 10:15:00.0|900|1|3|4, "
                + "ROOT-RNC01-RNC02-1-C9|2026-12-12 10:15:00.0|900|1|5|6]", rows(CELLS).toString());
        // One .prd file per interval, named by date, time and RNC.
        assertTrue(new File(dir, "remToDate_20261212_100000_RNC01.prd").isFile());
        assertTrue(new File(dir, "remToDate_20261212_101500_RNC01.prd").isFile());
    }

    @Test
    public void uniqueHandlerKeepsOneRowPerNameAndTime() throws Exception {
        // Renaming C2 to C1 gives two rows with the same name and time. The kept row carries
        // 20|3|4, which are C2's values, the later of the two in the file.
        assertEquals(0, run(copy(FIRST, "A20261212.1000-1015_RNC01.uniq.xml", "UtranCell=C2", "UtranCell=C1")));
        assertEquals("[ROOT-RNC01-RNC01-1-C1|2026-12-12 10:00:00.0|900|20|3|4, "
                + "ROOT-RNC01-RNC02-1-C9|2026-12-12 10:00:00.0|900|30|5|6]", rows(CELLS).toString());
    }

    @Test
    public void timeZonesMoveTheTimes() throws Exception {
        assertEquals(0, run(copy(FIRST, "A20261212.1000-1015_RNC01.UTC.Asia-Tokyo.tz.xml", "", "")));
        // The name's UTC.Asia-Tokyo part moves 10:00 UTC forward 9 hours to 19:00, both in the
        // cells and in the file event.
        assertEquals("[2026-12-12 19:00:00.0]", rows("SELECT DISTINCT TSTAMP FROM xml_cell").toString());
        assertEquals("[2026-12-12 19:00:00.0]", rows("SELECT file_tstamp FROM jloader_file_load_event").toString());
    }

    @Test
    public void elementListAndTablesExemptFromDiscardingNullRows() throws Exception {
        File elements = new File(tmp.getRoot(), "elements.txt");
        // the technology, last, may be empty
        Files.write(elements.toPath(), "RNC01\tROOT\t1\tR1\t-\tRNC\t\n".getBytes("UTF-8"));
        // The two properties are inserted by text replacement just before existing property tags.
        // If those tags are missing, replace does nothing and the configuration stays unchanged.
        String config = new String(Files.readAllBytes(Paths.get("conf/xml/jloader.xml")), "UTF-8")
                .replace("<property><name>model-factory-class</name>", "<property><name>element-list-file</name><value>"
                        + elements.getPath() + "</value></property><property><name>model-factory-class</name>")
                .replace("<property><name>post-load-procedure</name>",
                        "<property><name>discard-null-row-exceptions</name><value>xml_rnc</value></property><property><name>post-load-procedure</name>");
        File configFile = new File(tmp.getRoot(), "jloader.xml");
        Files.write(configFile.toPath(), config.getBytes("UTF-8"));
        // FIRST is copied under its own name with RNC01's pmLoad value of 55 emptied.
        assertEquals(0, run(configFile.getPath(), copy(FIRST, FIRST, "<r p=\"1\">55</r>", "<r p=\"1\"></r>")));
        // the row with no value is kept in the exempt table
        assertEquals("[ROOT-RNC01-RNC01-1-1|null, ROOT-RNC01-RNC02-1-1|65]",
                rows("SELECT FDN, PMLOAD FROM xml_rnc ORDER BY FDN").toString());
    }

    @Test
    public void failedBatchFailsTheLoad() throws Exception {
        // The CHECK rejects PMATTEMPTS 20, the value of C2 at 10:00 in FIRST, so the batch insert
        // into xml_cell fails.
        db.createStatement().executeUpdate("ALTER TABLE xml_cell ADD CONSTRAINT xml_cell_test CHECK (PMATTEMPTS <> 20)");
        try {
            assertEquals(-1, run(copy(FIRST, FIRST, "", "")));
        } finally {
            // Dropped in finally, so later tests insert into an unconstrained table.
            db.createStatement().executeUpdate("ALTER TABLE xml_cell DROP CONSTRAINT xml_cell_test");
        }
        assertTrue(log.contains("Error executing batch for table: xml_cell"));
    }

    @Test
    public void groupWithoutColumnMappingFails() throws Exception {
        // A Sector record type for version V0 that has no rows in jloader_colmap_mv.
        db.createStatement().executeUpdate("INSERT INTO jloader_pdo_record_type (record_type, version_name, table_name)"
                + " VALUES ('Sector', 'V0', 'xml_cell')");
        db.commit();
        try {
            // Renaming C9 to Sector=S9 makes one group use the V0 record type. The RNC09 name
            // keeps the copy apart from the example file.
            assertEquals(-1, run(copy(FIRST, "A20261212.1000-1015_RNC09.xml", "UtranCell=C9", "Sector=S9")));
        } finally {
            db.createStatement().executeUpdate("DELETE FROM jloader_pdo_record_type WHERE record_type = 'Sector'");
            db.commit();
        }
        assertTrue(log.contains("No column mapping data from jloader_colmap_mv WHERE version_name = 'V0'"));
        assertTrue(log.contains("Caught error for characters: ManagedElement=1,Sector=S9"));
    }
}
