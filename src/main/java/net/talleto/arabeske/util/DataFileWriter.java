package net.talleto.arabeske.util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A DataFileWriter provides convient access to a buffered DataOutputStream
 * writing to a file. Strings are written as bytes, one byte per character.
 */
public class DataFileWriter extends DataOutputStream {

    /**
     * Creates the DataFileWriter.
     * Construction of a {@code DataFileWriter} is easy to do using {@code open()}.
     * @param outputStream
     */
    private DataFileWriter(BufferedOutputStream outputStream) {
        super(outputStream);
    }

    /**
     * Opens a {@code DataFileWriter}.
     *
     * @param file the file to be written.
     * @throws FileNotFoundException
     */
    public static DataFileWriter open(File file) throws FileNotFoundException {
        // Opening creates the file or truncates an existing one. A path that cannot be opened for
        // writing, such as a directory, throws FileNotFoundException.
        FileOutputStream fileOutputStream = new FileOutputStream(file.getPath());
        // Output is buffered, so bytes reach the file only on flush or close.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

        return new DataFileWriter(bufferedOutputStream);
    }

    /**
     * Writes a String as a sequence of bytes.
     * @param text the text to be written.
     */
    public void writeString(String text)
       throws IOException {
        // writeBytes keeps only the low eight bits of each char. Example: 'A' (0x41) is written as
        // 0x41, and U+20AC is written as 0xAC.
        writeBytes(text);
    }

    /**
     * Writes a StringBuffer as a sequence of bytes.
     * @param text the StringBuffer to be written.
     */
    public void writeStringBuffer(StringBuffer text)
       throws IOException {
       writeString(text.toString());
    }

}
