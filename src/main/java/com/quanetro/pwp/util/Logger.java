/*
 * Appends text lines to a single log file and keeps it near 24 KB. The constructor creates the
 * file, trims an existing file that is too large, or writes the header into a new or empty one.
 * Each log call puts a fixed-width tag chosen by type code in front of the text, formats it with
 * String.format and appends it with CRLF, swallowing write errors. The public methods synchronize
 * on the instance.
 */
package com.quanetro.pwp.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;

public class Logger {

    private File logFile;
    private String header;
    private static String appTag = "[App]  ";
    private static String modelTag = "[Model]";
    private static String syncTag = "[Sync] ";
    private static String awsTag = "[AWS]  ";
    private static String iapTag = "[IAP]  ";
    private static String exTag = "[EX]   ";
    private static String wizTag = "[WIZ]  ";

    public Logger(String logPath, String header) throws IOException {
        File file = new File(logPath);
        boolean fileExists = file.exists();
        if (!fileExists)
            file.createNewFile();

        this.logFile = file;
        this.header = header;

        // Trimming happens only here in the constructor, so the file can grow past 24 KB while
        // this Logger keeps writing to it.
        if (fileExists && logFile.length() != 0) {
            if (logFile.length() > 24 * 1024)
                trimToLimit(logFile);
        } else if (this.header != null) {
            writeFormatted(this.header);
        }
    }

    /**
     * Unknown type codes, including 0 and 6, get an empty tag.
     */
    private String tagFor(int type) {
        String tag = "";

        switch(type) {
            case 4:
                tag = awsTag;
                break;

            case 2:
                tag = modelTag;
                break;

            case 3:
                tag = syncTag;
                break;

            case 7:
                tag = exTag;
                break;

            case 1:
                tag = appTag;
                break;

            case 5:
                tag = iapTag;
                break;

            case 8:
                tag = wizTag;
                break;

            default:
                break;
        }
        return tag;
    }

    // Drops the oldest bytes so that the file shrinks back to the size limit,
    // then rewrites the header at the start.
    private void trimToLimit(File logFile) throws IOException {
        long readIdx = 0;
        long writeIdx = 0;

        RandomAccessFile file = new RandomAccessFile(logFile, "rw");
        try {
            file.seek(writeIdx);
            long fileLength = file.length();
            long max = 24 * 1024;
            // clip is the number of oldest bytes to drop. A 30000-byte file gives clip 5424 and
            // copySize 24576, so the last 24576 bytes move to offset 0 in 1 KB chunks.
            long clip = logFile.length() - max;
            long copySize = fileLength - clip;
            readIdx = writeIdx + clip;
            if (readIdx > fileLength)
                throw new EOFException();

            if (copySize > 0) {
                byte[] bytes = new byte[1024];
                while (copySize > 0) {
                    int amount = (int) Math.min(bytes.length, copySize);
                    file.seek(readIdx);
                    file.read(bytes, 0, amount);

                    file.seek(writeIdx);
                    file.write(bytes, 0, amount);

                    copySize -= amount;
                    readIdx += amount;
                    writeIdx += amount;
                }
            }

            // After truncation the header is written at offset 0 over the first kept bytes, not
            // inserted before them.
            file.setLength(fileLength - clip);
            file.seek(0);
            if (this.header != null)
                file.write((this.header + "\r\n").getBytes("UTF-8"));
        } finally {
            file.close();
        }
    }

    /**
     * The line is used as a format string, so a literal percent sign in a header or message is
     * read as a format specifier. Any exception here is dropped.
     */
    private synchronized void writeFormatted(String line, Object... args) {
        try {
            appendBytes((String.format(line, args) + "\r\n").getBytes("UTF-8"));
        } catch (Throwable ex) {
        }
    }

    /**
     * Opens and closes a new append stream for every line.
     */
    private void appendBytes(byte[] data) throws IOException {
        FileOutputStream fos = new FileOutputStream(logFile, true);
        fos.write(data);
        fos.close();
    }

    private String timestamp() {
        return "[" + new Date().toString() + "]  ";
    }

    /**
     * Deletes and recreates the file, then writes the header again, so a cleared log starts like a
     * new one.
     */
    public synchronized void clear() throws IOException {
        if (logFile.exists())
            logFile.delete();

        logFile.createNewFile();

        if (header != null)
            writeFormatted(header, new Object[0]);
    }

    public synchronized void log(int logEntryType, String line, Object... args) {
        writeFormatted(tagFor(logEntryType) + line, args);
    }

    // Logs the message, prefixed with the current date when requested.
    public synchronized void logWithTimestamp(int type, boolean logAsPersistent, String msg,
                                              Object... args) {
        // The result has the tag first, then the bracketed date, then the message.
        log(type, (logAsPersistent ? timestamp() : "") + msg, args);
    }

    // Appends the stack trace of the given throwable to the log.
    public synchronized void logException(Throwable ex) {
        // Writes the stack trace raw, with no tag, formatting or timestamp; any error is dropped.
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(logFile, true));
            ex.printStackTrace(ps);
            ps.close();
        } catch (Throwable ex2) {
        }
    }

    public synchronized void logMessage(int type, String msg, Object... args) {
        log(type, msg, args);
    }

}
