package net.talleto.arabeske.util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Öffnet und beschreibt Textdateien. Das Speichern der Daten geschieht
 * durch einen String; von jedem Zeichen wird nur das niederwertige Byte
 * geschrieben.<BR>
 * 
 */
public class TextFileWriter extends DataOutputStream {

	/**
	 * Erzeugt ein TextFileWriter-Objekt.
	 * 
	 * @param byteWriter
	 *            gepufferter Ausgabestrom
	 */
	private TextFileWriter(BufferedOutputStream byteWriter) {
		super(byteWriter);
	}

	/**
	 * Erzeugt einen TextFileWriter für eine neue Datei und liefert ein
	 * Objekt auf diese zurück.
	 * 
	 * @param textFile
	 *            Textdatei, die geschrieben werden soll.
	 * @return genanntes Objekt
	 */
	public static TextFileWriter open(File textFile)
			throws FileNotFoundException {
		BufferedOutputStream bos = null;
		// Any existing file is overwritten.
		FileOutputStream fis = new FileOutputStream(textFile.getPath());
		bos = new BufferedOutputStream(fis);
		return new TextFileWriter(bos);
	}

	/**
	 * Schreibt die Zeichenkette in die Datei, ohne einen Zeilenumbruch
	 * anzuhängen.
	 * 
	 * @param in
	 *            Die zu schreibende Zeile als Eingabe
	 * @throws IOException
	 */
	public void writeString(String in) throws IOException {
		// writeBytes drops the high byte of each char, so characters above 0xFF are garbled. The
		// stream is buffered, so nothing is written until flush or close.
		this.writeBytes(in);
	}

	/**
	 * Schreibt den Inhalt eines StringBuffers in die Datei.
	 * 
	 * @param in
	 *            String zum Schreiben
	 * @throws IOException
	 */
	public void writeString(StringBuffer in) throws IOException {
		writeString(in.toString());
	}
}
