/*
 * Exercises PageFile, a record store whose index sits after a 76-byte header as a 2-byte entry
 * count followed by 8-byte entries, over files in a temporary folder. Each test builds a file with
 * emptyFile, adds records through put, and reads them back through read. The tests check that
 * records survive close and reopen, that deletion and shiftBy move later records, and that copying
 * works within a file and into another one. They also check that BufferedRandomFile will not read
 * or write past the end of the file, and which error codes PWPException carries for bad input.
 */
package com.quanetro.pwp.model.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.quanetro.pwp.error.PWPException;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageFileTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so every test can reuse
     * the same file names.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An empty page file: 76 header bytes and an entry count of 0. */
    private String emptyFile(String name) throws Exception {
        File f = tmp.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // newFile leaves the file empty, and setLength pads it with zero bytes, so the count
            // field at 76..77 reads as 0 entries.
            raf.setLength(78);
        }
        return f.getPath();
    }

    /**
     * insert reserves a record of the UTF-8 byte length, which can be longer than text.length()
     * for non-ASCII text; the bytes are then written at the offset that the new index entry
     * reports.
     */
    private static int put(PageFile pf, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int id = pf.insert(data.length, null);
        pf.seek(pf.getEntry(id).offset);
        pf.write(data);
        return id;
    }

    private static String read(PageFile pf, int id) throws Exception {
        Extent e = pf.getEntry(id);
        // The buffer is sized from the entry, so the whole stored record is read, not just the
        // text that was written.
        byte[] b = new byte[e.size];
        pf.seek(e.offset);
        pf.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Passes only when a PWPException with exactly this code is thrown; any other exception type
     * propagates and fails the test.
     */
    private static void expectCode(int code, ThrowingRunnable r) throws Exception {
        try {
            r.run();
            fail("expected error " + code);
        } catch (PWPException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void insertedRecordsSurviveReopenAndDeleteShiftsTheRest() throws Exception {
        String path = emptyFile("a.pdb");
        PageFile pf = new PageFile();
        pf.open(path);
        int first = put(pf, "header");
        int second = put(pf, "second record");
        int third = put(pf, "third");
        assertNotEquals(first, second);
        pf.close();

        pf.open(path);
        // After reopening, id -1 gives the same record as first, the one inserted first.
        assertEquals("header", read(pf, -1));
        assertEquals("second record", read(pf, second));
        assertEquals("third", read(pf, third));

        final int[] shifts = new int[2];
        // The listener gets every shift that the delete causes, and shifts[0] adds up their sizes.
        pf.delete(second, (offset, size) -> shifts[0] += size);
        // The record's 13 data bytes plus its 8-byte index entry make a total shift of -21.
        assertEquals(-("second record".length() + 8), shifts[0]);
        assertEquals("header", read(pf, first));
        assertEquals("third", read(pf, third));
        pf.close();

        pf.open(path);
        assertEquals("third", read(pf, third));
        // 78 header and count bytes, plus 2 entries of 8 bytes, plus 6 and 5 data bytes, gives
        // 105.
        assertEquals(78 + 2 * 8 + "header".length() + "third".length(), pf.length());
        pf.seek(76);
        assertEquals(2, pf.readUnsignedShort());
        pf.close();
    }

    @Test
    public void copyWithinAndAcrossFiles() throws Exception {
        PageFile a = new PageFile();
        a.open(emptyFile("a.pdb"));
        put(a, "head");
        int rec = put(a, "a card page");
        int copy = a.copy(rec, null);
        assertEquals("a card page", read(a, copy));
        assertEquals("a card page", read(a, rec));

        PageFile b = new PageFile();
        b.open(emptyFile("b.pdb"));
        put(b, "other head");
        int across = b.copyFrom(a, rec, null);
        assertEquals("a card page", read(b, across));
        assertEquals("other head", read(b, -1));
        a.close();
        b.close();
    }

    @Test
    public void shiftByMovesOnlyTheOffsetsBehindThePointer() throws Exception {
        String path = emptyFile("a.pdb");
        PageFile pf = new PageFile();
        pf.open(path);
        int first = put(pf, "abc");
        int second = put(pf, "xyz");
        Extent before = pf.getEntry(first);
        // The pointer is inside the first record, one byte past its start, so that record grows
        // rather than moves.
        pf.seek(before.offset + 1);
        pf.shiftBy(4);
        assertEquals(before.offset, pf.getEntry(first).offset);
        // The first record keeps its offset and grows from 3 to 7 bytes, while the second record's
        // offset moves so that "xyz" still reads back.
        assertEquals(7, pf.getEntry(first).size);
        assertEquals("xyz", read(pf, second));
        pf.seek(before.offset + 1);
        // Taking the 4 bytes out again at the same point restores "abc" with size 3.
        pf.shiftBy(-4);
        assertEquals("abc", read(pf, first));
        pf.close();
        pf.open(path);
        assertEquals("xyz", read(pf, second));
        pf.close();
    }

    @Test
    public void theBufferStopsAtTheEndOfTheFile() throws Exception {
        File f = tmp.newFile("ten.bin");
        java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        BufferedRandomFile buffered = new BufferedRandomFile(f, "rw");
        // Only bytes 9 and 10 remain after offset 8, so a 4-byte read or write cannot fit.
        buffered.seek(8);
        expectEof(buffered::readInt);
        buffered.seek(8);
        // The write fails as well, which shows the buffer does not grow the file.
        expectEof(() -> buffered.writeInt(7));
        buffered.close();
    }

    private static void expectEof(ThrowingRunnable r) throws Exception {
        try {
            r.run();
            fail("expected EOFException");
        } catch (java.io.EOFException expected) {
        }
    }

    @Test
    public void errorCodes() throws Exception {
        PageFile pf = new PageFile();
        pf.open(emptyFile("a.pdb"));
        put(pf, "head");
        // A record of size 0 is refused.
        expectCode(7003, () -> pf.insert(0, null));
        expectCode(7002, () -> pf.getEntry(4711));
        pf.close();

        // two index entries whose offsets do not rise
        File bad = new File(emptyFile("bad.pdb"));
        try (RandomAccessFile raf = new RandomAccessFile(bad, "rw")) {
            // Hand-written index: count 2, then the entries (200, 1) and (100, 2), so the second
            // offset is lower than the first.
            raf.seek(76);
            raf.writeShort(2);
            raf.writeInt(200);
            raf.writeInt(1);
            raf.writeInt(100);
            raf.writeInt(2);
            raf.setLength(300);
        }
        // Opening a file whose index offsets do not rise fails with 7001.
        expectCode(7001, () -> new PageFile().open(bad.getPath()));
    }
}
