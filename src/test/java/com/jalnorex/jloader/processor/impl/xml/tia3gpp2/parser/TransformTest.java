package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import static org.junit.Assert.assertEquals;

import com.jalnorex.jloader.main.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transform run as its users run it: in a folder holding statsfile.xml.
 */
public class TransformTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheLinesOfEveryGroup() throws Exception {
        // Transform reads statsfile.xml from its working folder and writes result.txt there. That
        // is why it runs in a separate JVM started in the temporary folder.
        Files.copy(Paths.get("conf/xml/A20261212.1000-1015_RNC01.xml"), new File(tmp.getRoot(), "statsfile.xml").toPath());
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + "/bin/java");
        String[] db = {"db.host", "db.listener.port", "db.name", "db.user", "db.pass"};
        for (int i = 0; i < db.length; i++) {
            // The child JVM gets the same db.* settings as this one.
            command.add("-D" + db[i] + "=" + System.getProperty(db[i]));
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Transform.class.getName());
        Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Read before waitFor, so a full pipe cannot stall the child. The output serves as the
        // failure message.
        String out = TestSupport.read(p.getInputStream());
        assertEquals(out, 0, p.waitFor());
        // %<d reuses the previous argument, so String.format(cells, 1) gives five GROUP001 lines.
        String cells = "VERSION_NAME\tGROUP00%d\tTABLE_NAME\tID\t:fdn\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tTSTAMP\t:tstamp\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tF000\tpmAttempts\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tF001\tpmFail\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tF002\tpmFail\n";
        String rnc = "VERSION_NAME\tGROUP00%d\tTABLE_NAME\tID\t:fdn\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tTSTAMP\t:tstamp\n"
                + "VERSION_NAME\tGROUP00%<d\tTABLE_NAME\tF000\tpmLoad\n";
        assertEquals("VERSION_NAME\tGROUP000\tTABLE_NAME\tID\t:fdn\n"
                + "VERSION_NAME\tGROUP000\tTABLE_NAME\tTSTAMP\t:tstamp\n"
                + "VERSION_NAME\tGROUP000\tTABLE_NAME\tF000\tdummy\n"
                + String.format(cells, 1) + String.format(rnc, 2) + String.format(cells, 3) + String.format(rnc, 4),
                new String(Files.readAllBytes(new File(tmp.getRoot(), "result.txt").toPath())));
    }
}
