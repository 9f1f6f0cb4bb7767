/*
 * Runs the Motorola CDMA shift configuration through JLoader.run on example files and checks the
 * results. The loader maps dates forward from epoch 200906100000 to base 202601010000 and prefixes
 * element names with M9, O9 and C9. It writes gzipped outputs to a fresh folder, which the tests
 * read back. A LogCapture attached before each test and detached after lets tests check log lines
 * for failures and for work done without output.
 */
package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.main.LogCapture;
import com.jalnorex.jloader.main.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Motorola CDMA file shifters of the README (conf/shift), run from JLoader.
 */
public class ShiftProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogCapture log;

    private File out;

    @Before
    public void setUp() throws Exception {
        log = new LogCapture();
        // A new output folder per test, so an output left by one test cannot clash with another's.
        out = tmp.newFolder("out");
    }

    @After
    public void tearDown() {
        log.close();
    }

    /** runs the shifters with the README's switches, then the extra arguments */
    private int run(String[] extra) {
        // The fixed switches come first and the extras are appended after them. In
        // missingOutputFolderFailsInPrepare the second -output.dir is the one the loader reports,
        // so a later switch overrides an earlier one.
        List args = new ArrayList(Arrays.asList(new String[] {"-config", "conf/shift/jloader.xml",
                "-log", "conf/log4j.xml", "-epoch", "200906100000", "-output.date.base", "202601010000",
                "-output.dir", out.getPath(), "-msc.prefix", "M9", "-omc.prefix", "O9", "-cbsc.prefix", "C9"}));
        args.addAll(Arrays.asList(extra));
        // The tests treat 0 as success and -1 as a failed run.
        return JLoader.run((String[]) args.toArray(new String[0]));
    }

    private String output(String name) throws Exception {
        // Every output file is gzip-compressed, so it is unzipped before being compared as text.
        return TestSupport.read(new GZIPInputStream(new FileInputStream(new File(out, name))));
    }

    private String pmFile(String content) throws Exception {
        // The name's timestamp is 15 minutes past 09:00 on the epoch day. It shifts to
        // 202601010915, which gives the output name the tests expect.
        File f = new File(tmp.getRoot(), "MSC1.BSC2.200906100915.PM");
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
        return f.getPath();
    }

    @Test
    public void pmAndCdlpmShiftByDaysAndPrefix() throws Exception {
        // The second PM file is one day after the epoch, so its output is dated 202601020915. Each
        // name part gets its prefix: MSC1 becomes M9MSC1, BSC2 becomes C9BSC2 and OMC4 becomes
        // O9OMC4.
        assertEquals(0, run(new String[] {"conf/shift/MSC1.BSC2.200906100915.PM",
                "conf/shift/MSC1.BSC2.200906110915.PM", "conf/shift/NE1.OMC4.BSC2.200906100930.CDLpm"}));
        // The expected content shows that the prefixes and the date shift also apply to fields
        // inside the files, not only to the names.
        assertEquals("FILETMSTAMP|202601010915|31649|C925|7515|5750|Dallas|M9MSC7\n"
                + "REC|01/01/2026|O9400|C912|5|7|\nREC|01/03/2026|O9400|C912|6|8|\n",
                output("M9MSC1.C9BSC2.202601010915.PM.gz"));
        assertEquals("FILETMSTAMP|202601020915|31649|C925|7515|5750|Dallas|M9MSC7\nREC|01/02/2026|O9400|C912|5|7|\n",
                output("M9MSC1.C9BSC2.202601020915.PM.gz"));
        assertEquals("FILETMSTAMP|202601010930|31649|C925|7515|5750|Dallas|M9MSC7\nREC|01/01/2026|O9400|C912|1|2|\n",
                output("M9NE1.O9OMC4.C9BSC2.202601010930.CDLpm.gz"));

        // the same input again finds its output there
        assertEquals(-1, run(new String[] {"conf/shift/MSC1.BSC2.200906100915.PM"}));
        // The path is built with File, so the separator in the expected log text matches the one
        // the loader prints.
        assertTrue(log.contains("output-file exists: " + new File(out, "M9MSC1.C9BSC2.202601010915.PM.gz").getPath()));
    }

    @Test
    public void missingOutputFolderFailsInPrepare() throws Exception {
        // One input per shifter kind. Each run gets its own folder name under the temp root that
        // is never created.
        String[] inputs = {"conf/shift/MSC1.BSC2.200906100915.PM", "conf/shift/NE1.OMC4.BSC2.200906100930.CDLpm",
                "conf/shift/MSC1.OMCL.BSC2.200906101000.CDF"};
        for (int i = 0; i < inputs.length; i++) {
            String missing = new File(tmp.getRoot(), "missing" + i).getPath();
            assertEquals(-1, run(new String[] {"-output.dir", missing, inputs[i]}));
            assertTrue(inputs[i], log.contains("bad output directory: " + missing));
        }
    }

    @Test
    public void cdfRewritesIdLines() throws Exception {
        assertEquals(0, run(new String[] {"conf/shift/MSC1.OMCL.BSC2.200906101000.CDF"}));
        // In the CDF output, the identifying values take the same prefixes as the file name, and
        // the other lines pass through.
        assertEquals("Network {\nExternalID = C9BSC2,\nName = east,\nOmcNumber = O9400,\n}\n",
                output("M9MSC1.O9OMCL.C9BSC2.202601011000.CDF.gz"));
    }

    @Test
    public void aemsWritesOneShiftedEntryPerInputEntry() throws Exception {
        // the source tar's name is read as given, so it lies in the working folder
        File tar = new File("pcs2000e.00400.200906100915.AEMS.tar");
        // Uses the system's tar command, so the test needs tar on the PATH. The entries are taken
        // from conf/shift/aems by -C, so the stored names carry no folder.
        Process p = new ProcessBuilder(new String[] {"tar", "cf", tar.getPath(), "-C", "conf/shift/aems",
                "CALLS.00400.00012.200906100915.dat", "CALLS.00400.00000.200906120915.dat"}).start();
        assertEquals(0, p.waitFor());
        try {
            assertEquals(0, run(new String[] {tar.getPath()}));
        } finally {
            // The tar sits in the working folder, so it is deleted in finally even when the run
            // fails.
            tar.delete();
        }
        // The AEMS output is a tar wrapped in gzip, and it is read entry by entry.
        TarInputStream in = new TarInputStream(new GZIPInputStream(
                new FileInputStream(new File(out, "M9pcs2000e.O900400.202601010915.AEMS.tar.gz"))));
        TarEntry first = in.getNextEntry();
        // The entry name gains the "aems" prefix and a date one day... no: the input 200906100915
        // is on the epoch day and maps to 202601010915, while 00400 and 00012 become O900400 and
        // C900012.
        assertEquals("aemsCALLS.O900400.C900012.202601010915", first.getName());
        assertEquals("01/01/2026|O9400|C912|31|\n01/02/2026|O9400|C912|32|\n", TestSupport.read(in));
        // The second entry, two days after the epoch, maps to 202601030915. Its 00000 part stays
        // unprefixed in the name, though its content shows C900000.
        assertEquals("aemsCALLS.O900400.00000.202601030915", in.getNextEntry().getName());
        assertEquals("01/03/2026|O9400|C900000|33|\n", TestSupport.read(in));
        // A null here proves the output holds exactly the two entries.
        assertEquals(null, in.getNextEntry());
    }

    @Test
    public void necfWritesNothing() throws Exception {
        assertEquals(0, run(new String[] {"conf/shift/SITES.NECF"}));
        // A successful NECF run leaves the output folder empty. The log line below shows the entry
        // was still processed.
        assertEquals(0, out.list().length);
        assertTrue(log.contains("process() processing entry conf/shift/SITES.NECF"));
    }

    @Test
    public void dateBeforeEpochAndUnparsableDate() throws Exception {
        // 06/01/2009 is before the epoch and comes out as the base date 01/01/2026. "junk" cannot
        // be parsed and becomes ##BAD_DATE_FORMAT##. Both REC lines keep the prefixed fields.
        assertEquals(0, run(new String[] {pmFile("FILETMSTAMP|200906100915|1|2|3|4|5|6\nREC|06/01/2009|1|2\nREC|junk|1|2\n")}));
        assertEquals("FILETMSTAMP|202601010915|1|C92|3|4|5|M96\nREC|01/01/2026|O91|C92|\nREC|##BAD_DATE_FORMAT##|O91|C92|\n",
                output("M9MSC1.C9BSC2.202601010915.PM.gz"));
    }

    @Test
    public void fixedDateReplacesEveryDate() throws Exception {
        // The fixed date replaces the shifted one everywhere: in the header timestamp, in the REC
        // date and in the output name.
        assertEquals(0, run(new String[] {"-output.fixed.date", "202602020000",
                pmFile("FILETMSTAMP|200906100915|1|2|3|4|5|6\nREC|06/12/2009|1|2\n")}));
        assertEquals("FILETMSTAMP|202602020000|1|C92|3|4|5|M96\nREC|02/02/2026|O91|C92|\n",
                output("M9MSC1.C9BSC2.202602020000.PM.gz"));
    }

    @Test
    public void shiftSwitchAddsSecondsPastIntRange() throws Exception {
        // 3000000 s is 34 days 17:20
        assertEquals(0, run(new String[] {"-output.date.shift", "3000000",
                pmFile("FILETMSTAMP|200906100915|1|2|3|4|5|6\n")}));
        // 202601010915 plus 34 days is 202602040915, and adding 17:20 gives 202602050235. In
        // milliseconds, 3000000 seconds is 3000000000, which is above an int's maximum of
        // 2147483647.
        assertEquals("FILETMSTAMP|202602050235|1|C92|3|4|5|M96\n", output("M9MSC1.C9BSC2.202602050235.PM.gz"));
    }
}
