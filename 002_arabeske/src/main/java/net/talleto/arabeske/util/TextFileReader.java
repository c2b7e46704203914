package net.talleto.arabeske.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Öffnet und liest Textdateien. Die Datei wird zeilenweise gelesen, die
 * Zeilenumbrüche werden dabei nicht übernommen.<BR>
 * 
 */
public class TextFileReader extends BufferedReader {

	/**
	 * Erzeugt ein solches Objekt zum Lesen von Dateien.
	 * 
	 * @param inputReader
	 *            gefüllter InputstreamReader.
	 */
	private TextFileReader(InputStreamReader inputReader) {
		super(inputReader);
	}

	/**
	 * Erzeugt ein TextFileReader-Objekt aus einer Datei.
	 * 
	 * @return genanntes Objekt.
	 */
	public static TextFileReader open(File file) throws FileNotFoundException {
		// Uses the platform default charset to decode bytes.
		FileInputStream is = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		InputStreamReader omr = new InputStreamReader(bis);
		return new TextFileReader(omr);
	}

	/**
	 * Liest die ganze Datei ohne Zeilenumbrüche ein und schließt sie.
	 * 
	 * @return StringBuffer mit Dateiinhalt.
	 */
	public StringBuffer readAll() throws IOException {
		StringBuffer result = new StringBuffer();
		String line = null;
		// readLine strips the line breaks, so lines are joined directly: "a\nb" reads as "ab".
		while ((line = readLine()) != null) {
			result.append(line);
		}
		// The reader is closed here, so it can be used only once.
		close();
		return result;
	}
}
