package net.talleto.arabeske.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A TextFileReader provides convient access to a BufferedReader reading a
 * text file.
 */
public class TextFileReader extends BufferedReader {

    /**
     * Creates the TextFileReader.
     * Construction of a {@code TextFileReader} is easy to do using {@code open()}.
     * @param inputStreamReader
     */
    
    private TextFileReader(InputStreamReader inputStreamReader) {
        super(inputStreamReader);
    }

    /**
     * Opens a {@code TextFileReader}.
     * @param file the file to be read.
     * @throws FileNotFoundException
     */
    
    public static TextFileReader open(File file)
       throws FileNotFoundException {

        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        
        // InputStreamReader without a charset uses the platform default encoding, so the same file
        // may decode differently on another system.
        return new TextFileReader(new InputStreamReader(bufferedInputStream));
    }

    /**
     * Reads the file converting it to a StringBuffer, without line separators,
     * and closes the reader.
     * @return the whole file's text.
     */
    
    public StringBuffer readAll()
       throws IOException {

        StringBuffer stringBuffer = new StringBuffer();
        String nextString;
        
        // readLine strips line terminators, so lines are joined with nothing between them: "a\nb"
        // reads as "ab".
        while ((nextString = readLine()) != null) {
            stringBuffer.append(nextString);
        }
        // The reader is closed after the last line, so it cannot be read again.
        close();
        return stringBuffer;
    }
    
}
