/*
 * Runs Difftool inside the test JVM against the schemas jloader and jloader_ref, whose example
 * rows the assertions depend on, and checks what it prints or writes. diff puts the two connection
 * switches before each test's options and captures standard output for the length of the run. File
 * outputs go under a temporary folder by the -html or -csv prefix and are read back with read.
 * Tables and style sheets a test creates are removed again, since other tests compare every table
 * and use the working folder.
 */
package com.jalnorex.jloader.difftool.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnorex.jloader.main.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Difftool over the two schemas of the README's example (conf/difftool).
 */
public class DifftoolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String url(String schema) {
        return "jdbc:mariadb://" + System.getProperty("db.host") + ":" + System.getProperty("db.listener.port")
                + "/" + schema + "?user=" + System.getProperty("db.user") + "&password=" + System.getProperty("db.pass");
    }

    /**
     * jloader is side 1 and jloader_ref side 2, matching the schema1 and schema2 labels of the
     * output; the test's options follow in the order given.
     */
    private static String[] args(String[] options) {
        List args = new ArrayList(Arrays.asList(new String[] {"-1", url("jloader"), "-2", url("jloader_ref")}));
        args.addAll(Arrays.asList(options));
        return (String[]) args.toArray(new String[0]);
    }

    /** what Difftool prints, run as its main does */
    private static String diff(String[] options) throws Exception {
        // The original stream is kept so the finally block restores it even when Difftool throws;
        // otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos, true));
        try {
            Difftool difftool = new Difftool();
            difftool.processArgs(args(options));
            difftool.start();
        } finally {
            System.setOut(out);
        }
        return bos.toString();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    /**
     * C2 exists only in schema 1, so schema 2's NO MATCH line follows it; what ends the row
     * varies, DROPS in a full run and nothing when only ATTEMPTS is compared.
     */
    private static final String C2_MISSING = "schema1|                  C2|2026-12-11 10:00:00.0|          2|      k2|      20";

    @Test
    public void textOutput() throws Exception {
        String out = diff(new String[] {"-verbose"});
        // A differing partition is headed by DIFF with its table and partition, then a header row
        // whose column names are padded to fixed widths.
        assertTrue(out, out.contains("DIFF ERC_TF_CELL(P20261211)\n"
                + " source|                  ID|               TSTAMP|INSTANCE_ID| FULLKEY|ATTEMPTS|   DROPS\n"));
        assertTrue(out, out.contains(C2_MISSING + "|       2\nschema2| << NO MATCH >>\n"));
        // C1 differs in DROPS only: INSTANCE_ID is not compared
        assertTrue(out, out.contains("schema1|                  C1|2026-12-11 10:00:00.0|          1|      k1|      10|       1\n"
                + "schema2|                  C1|2026-12-11 10:00:00.0|           |      k1|      10|       5\n"));
        // P20261212 is present in one schema only, so it is reported instead of compared.
        assertTrue(out, out.contains("PART ERC_TF_CELL(P20261212) **DOES NOT EXIST**"));
        assertTrue(out, out.contains("  OK ERC_TF_SITE(P20261211)"));
    }

    @Test
    public void htmlOutput() throws Exception {
        // -html takes a path prefix: the index goes to prefix-index.html and each differing
        // partition to prefix-TABLE_PARTITION.html, which the index links to by that path.
        diff(new String[] {"-html", new File(tmp.getRoot(), "h").getPath()});
        String index = read("h-index.html");
        assertTrue(index, index.contains("<td class=\"left\">ERC_TF_CELL_P20261211</td>\n"
                + "<td class=\"center\"><a href=\"" + new File(tmp.getRoot(), "h-ERC_TF_CELL_P20261211.html").getPath()
                + "\">DIFF</a></td>"));
        assertTrue(index, index.contains("<td class=\"center\">MISSING PARTITION</td>"));
        assertTrue(index, index.contains("<td class=\"center\">OK</td>"));
        assertTrue(read("h-ERC_TF_CELL_P20261211.html").contains("<td class=\"bdiff\">5</td>"));
        // the style sheet is written to the working folder
        File css = new File("difftool.css");
        // delete returning true both proves the sheet was written and leaves the working folder
        // unchanged for later tests.
        assertTrue(css.delete());
    }

    @Test
    public void csvOutput() throws Exception {
        // With -csv each partition gets its own prefix-TABLE_PARTITION.csv; each compared pair of
        // rows ends with an empty line, and a missing partition's file holds only its message.
        diff(new String[] {"-csv", new File(tmp.getRoot(), "c").getPath()});
        assertEquals("source,ID,TSTAMP,INSTANCE_ID,FULLKEY,ATTEMPTS,DROPS\n"
                + "schema1,C2,2026-12-11 10:00:00.0,2,k2,20,2\nschema2,<< NO MATCH >>\n\n"
                + "schema1,C1,2026-12-11 10:00:00.0,1,k1,10,1\nschema2,C1,2026-12-11 10:00:00.0,,k1,10,5\n\n",
                read("c-ERC_TF_CELL_P20261211.csv"));
        assertEquals("PART ERC_TF_CELL(P20261212) **DOES NOT EXIST**\n", read("c-ERC_TF_CELL_P20261212.csv"));
    }

    @Test
    public void tablePartAndColumnNarrowTheComparison() throws Exception {
        String out = diff(new String[] {"-table", "ERC_TF_CELL", "-part", "P20261211"});
        assertFalse(out, out.contains("ERC_TF_SITE") || out.contains("P20261212"));
        // only ATTEMPTS is compared beside the keys, and C1 has the same attempts
        out = diff(new String[] {"-table", "ERC_TF_CELL", "-column", "ATTEMPTS"});
        assertTrue(out, out.contains(" source|                  ID|               TSTAMP|INSTANCE_ID| FULLKEY|ATTEMPTS\n"));
        assertTrue(out, out.contains(C2_MISSING + "\n"));
        assertFalse(out, out.contains("schema1|                  C1"));
        // the exclusions file leaves DROPS out
        out = diff(new String[] {"-table", "ERC_TF_CELL", "-exclusions", "conf/difftool/exclusions.txt"});
        assertTrue(out, out.contains(C2_MISSING + "\n"));
        assertFalse(out, out.contains("DROPS") || out.contains("schema1|                  C1"));
    }

    @Test
    public void diffLimitsStopWithTheirMessages() throws Exception {
        // C2's difference comes first and uses up the single allowed difference, so C1 is never
        // printed.
        String out = diff(new String[] {"-maxDiffs", "1"});
        assertTrue(out, out.contains("Reached max diff count: 1"));
        assertFalse(out, out.contains("schema1|                  C1"));
        // The per-table limit stops only ERC_TF_CELL; the run goes on to ERC_TF_SITE.
        out = diff(new String[] {"-maxTableDiffs", "1"});
        assertTrue(out, out.contains("Reached max table diff count: 1"));
        assertTrue(out, out.contains("Processing table: ERC_TF_SITE"));
        // no partition file is open when the CSV output reaches its limit: the note goes to standard output
        out = diff(new String[] {"-csv", new File(tmp.getRoot(), "c").getPath(), "-maxTableDiffs", "1"});
        assertTrue(out, out.contains("#Reached max table diff count: 1"));
        assertTrue(out, out.contains("Processing table: ERC_TF_SITE"));
        // negative limits are off: every row is compared and no limit is reported
        out = diff(new String[] {"-maxDiffs", "-1", "-maxTableDiffs", "-1"});
        assertTrue(out, out.contains("schema1|                  C1"));
        assertFalse(out, out.contains("Reached max"));
    }

    /** schema 2's table has a column more; decimals and whole numbers beyond int are compared as they are */
    @Test
    public void decimalsAndASecondSchemaWithMoreColumns() throws Exception {
        // Adds a table to both schemas for this test only; the finally block drops it so the other
        // tests, which compare all tables, see only the example data.
        Connection db = TestSupport.connect(new String[0]);
        String[] schemas = {"jloader", "jloader_ref"};
        for (int i = 0; i < 2; i++) {
            // Schema 2's copy gets EXTRA INT before RATE; EXTRA then appears in no output, and the
            // CSV header lists only ID, TSTAMP, RATE and OCTETS.
            db.createStatement().executeUpdate("CREATE TABLE " + schemas[i] + ".ERC_TF_RATE (ID VARCHAR(32) NOT NULL,"
                    + " TSTAMP DATETIME NOT NULL, " + (i == 1 ? "EXTRA INT, " : "") + "RATE DECIMAL(10,2), OCTETS DECIMAL(12,0),"
                    + " PRIMARY KEY (ID, TSTAMP)) PARTITION BY RANGE COLUMNS (TSTAMP) (PARTITION P1 VALUES LESS THAN ('2026-12-12'))");
        }
        // 3000000000 is above the int maximum of 2147483647; it prints as 3.0E9 and schema 2's
        // 3000000001 as 3.000000001E9. The row lies below P1's bound of 2026-12-12, so output
        // files carry the P1 suffix.
        db.createStatement().executeUpdate("INSERT INTO jloader.ERC_TF_RATE VALUES ('R1', '2026-12-11 10:00', 1.25, 3000000000)");
        db.createStatement().executeUpdate("INSERT INTO jloader_ref.ERC_TF_RATE VALUES ('R1', '2026-12-11 10:00', 7, 1.75, 3000000001)");
        // Committed so that Difftool's own connections can see the rows if this connection does
        // not auto-commit.
        db.commit();
        try {
            String out = diff(new String[] {"-table", "ERC_TF_RATE"});
            assertTrue(out, out.contains("schema1|                  R1|2026-12-11 10:00:00.0|    1.25|   3.0E9\n"
                    + "schema2|                  R1|2026-12-11 10:00:00.0|    1.75|3.000000001E9\n"));
            diff(new String[] {"-table", "ERC_TF_RATE", "-csv", new File(tmp.getRoot(), "c").getPath()});
            assertEquals("source,ID,TSTAMP,RATE,OCTETS\nschema1,R1,2026-12-11 10:00:00.0,1.25,3.0E9\n"
                    + "schema2,R1,2026-12-11 10:00:00.0,1.75,3.000000001E9\n\n", read("c-ERC_TF_RATE_P1.csv"));
            diff(new String[] {"-table", "ERC_TF_RATE", "-html", new File(tmp.getRoot(), "h").getPath()});
            assertTrue(read("h-ERC_TF_RATE_P1.html").contains("<td class=\"adiff\">1.75</td><td class=\"adiff\">3.000000001E9</td>\n</tr>"));
            assertTrue(new File("difftool.css").delete());
        } finally {
            db.createStatement().executeUpdate("DROP TABLE jloader.ERC_TF_RATE, jloader_ref.ERC_TF_RATE");
            db.close();
        }
    }

    @Test
    public void testModeTakesTablesFromPartitions() throws Exception {
        String out = diff(new String[] {"-test", "-verbose"});
        assertTrue(out, out.contains("Processing table: ERC_TF_CELL\n"));
        assertTrue(out, out.contains("  OK ERC_TF_SITE(P20261211)"));
    }

    @Test
    public void columnBeforeTableEndsWithError() throws Exception {
        // Run in a separate JVM with the same java binary and class path, so the exit status of
        // this error can be read without ending the test JVM.
        List command = new ArrayList(Arrays.asList(new String[] {System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Difftool.class.getName()}));
        // -column comes before -table here, which Difftool rejects because a column belongs to the
        // table named before it.
        command.addAll(Arrays.asList(args(new String[] {"-column", "ATTEMPTS", "-table", "ERC_TF_CELL"})));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = TestSupport.read(p.getInputStream());
        // waitFor runs only after all output is read, so a full pipe cannot stall the child
        // process.
        assertEquals(255, p.waitFor());
        assertTrue(out, out.contains("ERROR: No table name specified for column (specify -table first): ATTEMPTS"));
    }
}
