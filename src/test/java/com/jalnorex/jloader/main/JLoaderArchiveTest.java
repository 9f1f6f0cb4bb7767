/*
 * Drives JLoader.run end to end on files built in a temporary folder, with conf/jloader.xml and
 * conf/log4j.xml: plain, gzip, tar, tgz, zip, cpio and standard input. Results are checked through
 * the names NilStreamProcessor records in its static fileList and through log lines gathered by
 * LogCapture. A file read directly or through gzip is recorded by its path, an entry of tar, zip
 * or cpio by its name in the archive. run returns 0 on success and -1 when an exception ends the
 * run.
 */
package com.jalnorex.jloader.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnorex.jloader.processor.impl.nil.NilStreamProcessor;
import com.jalnorex.jloader.reader.framework.ArchiveReaderFactory;
import com.jalnorex.jloader.reader.impl.FileArchiveReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;
import org.apache.commons.compress.archivers.cpio.CpioArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each archive reader, started from JLoader with the shipped configuration, into the nil processor.
 */
public class JLoaderArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogCapture log;

    @Before
    public void setUp() {
        // fileList is static and outlives each test, so it is emptied before every run.
        NilStreamProcessor.fileList.clear();
        log = new LogCapture();
    }

    @After
    public void tearDown() {
        log.close();
    }

    /**
     * The file comes last and stands alone, so run reads it as a file, not as the value of a
     * switch.
     */
    private int run(String config, String file) {
        return JLoader.run(new String[] {"-config", config, "-log", "conf/log4j.xml", file});
    }

    private int run(String file) {
        return run("conf/jloader.xml", file);
    }

    private static byte[] lines(int count) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < count; i++) {
            b.append("line ").append(i).append('\n');
        }
        return b.toString().getBytes();
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        // Closing writes the gzip trailer; the bytes are taken only after it, or the stream would
        // be cut short.
        gz.close();
        return bos.toByteArray();
    }

    private String file(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        OutputStream os = new FileOutputStream(f);
        os.write(data);
        os.close();
        return f.getPath();
    }

    @Test
    public void plainFileGoesThroughTheDefaultReader() throws Exception {
        String f = file("a.txt", lines(3));
        assertEquals(0, run(f));
        assertEquals(Arrays.asList(new String[] {f}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 3"));
        // the pattern's groups reach the processor as its attributes
        assertTrue(log.contains("Passed attribute mapping base_name=a"));
        // The folder group keeps its trailing separator, so the expected value ends in a slash.
        assertTrue(log.contains("Passed attribute mapping folder=" + tmp.getRoot().getPath() + "/"));
    }

    @Test
    public void gzipEntryLosesItsSuffix() throws Exception {
        assertEquals(0, run(file("b.txt.gz", gzip(lines(4)))));
        // The .gz suffix is dropped from the entry's path, so b.txt.gz is recorded as b.txt in the
        // same folder.
        assertEquals(new File(tmp.getRoot(), "b.txt").getPath(), NilStreamProcessor.fileList.get(0));
        assertTrue(log.contains("line count: 4"));
    }

    @Test
    public void tgzBecomesATarByTheAppendSuffix() throws Exception {
        assertEquals(0, run(file("c.tgz", gzip(TestSupport.tar(new Object[] {"d/one.txt", lines(2), "two.txt", lines(5)})))));
        assertEquals(Arrays.asList(new String[] {"d/one.txt", "two.txt"}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 2"));
        assertTrue(log.contains("line count: 5"));
    }

    @Test
    public void gzipInsideTarAndUnmatchedEntryIgnored() throws Exception {
        // skip.dat matches no reader or processor; it is only warned about, so the run still
        // returns 0.
        assertEquals(0, run(file("e.tar", TestSupport.tar(new Object[] {"inner.txt.gz", gzip(lines(6)), "skip.dat", lines(1)}))));
        assertEquals(Arrays.asList(new String[] {"inner.txt"}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 6"));
        assertTrue(log.contains("WARN Entry didn't match a ArchiveReader or StreamProcessor - file skip.dat ignored"));
    }

    @Test
    public void zipEntries() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        // The directory entry carries no data and is not recorded.
        zos.putNextEntry(new ZipEntry("dir/"));
        zos.putNextEntry(new ZipEntry("dir/z.txt"));
        zos.write(lines(7));
        zos.close();
        assertEquals(0, run(file("f.zip", bos.toByteArray())));
        assertEquals(Arrays.asList(new String[] {"dir/z.txt"}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 7"));
    }

    @Test
    public void cpioEntries() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CpioArchiveOutputStream cos = new CpioArchiveOutputStream(bos);
        byte[] data = lines(8);
        // The cpio entry's size is declared up front as data.length and must equal the bytes
        // written before closeArchiveEntry.
        CpioArchiveEntry entry = new CpioArchiveEntry("g.txt", data.length);
        cos.putArchiveEntry(entry);
        cos.write(data);
        cos.closeArchiveEntry();
        cos.close();
        assertEquals(0, run(file("g.cpio", bos.toByteArray())));
        assertEquals(Arrays.asList(new String[] {"g.txt"}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 8"));
    }

    @Test
    public void standardInput() throws Exception {
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(lines(9)));
        try {
            // "-" is one character long, so run takes it as a file, which the stdin configuration
            // reads from standard input.
            assertEquals(0, run("conf/jloader-stdin.xml", "-"));
        } finally {
            System.setIn(in);
        }
        assertEquals(Arrays.asList(new String[] {"-"}), NilStreamProcessor.fileList);
        assertTrue(log.contains("line count: 9"));
    }

    @Test
    public void archiveWithNoEntriesFails() throws Exception {
        // A tar with no entries ends the whole run with -1 rather than a count of errors.
        assertEquals(-1, run(file("empty.tar", TestSupport.tar(new Object[0]))));
        assertTrue(log.contains("contained no entries"));
    }

    @Test
    public void missingFileFails() throws Exception {
        assertEquals(-1, run(new File(tmp.getRoot(), "missing.txt").getPath()));
        assertTrue(log.contains("Unable to open file"));
    }

    @Test
    public void readerIsChosenByTheLastSuffix() throws Exception {
        // Running once loads the reader configuration into ArchiveReaderFactory's static state,
        // which the lookups below use.
        run(file("h.txt", lines(1)));
        assertNull(ArchiveReaderFactory.getArchiveReader("noSuffix"));
        // Only the last suffix counts: .unknown has no reader even though .tar has one.
        assertNull(ArchiveReaderFactory.getArchiveReader("x.tar.unknown"));
        assertEquals("com.jalnorex.jloader.reader.impl.GZipArchiveReader",
                ArchiveReaderFactory.getArchiveReader("x.tar.gz").getClass().getName());
        assertEquals(FileArchiveReader.class, ArchiveReaderFactory.getDefaultArchiveReader().getClass());
    }
}
