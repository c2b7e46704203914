package net.talleto.arabeske.util;

import java.util.StringTokenizer;

/**
 * Eine Versionsnummer der Form
 * <code>&lt;major&gt;.&lt;minor&gt;.&lt;patchlevel&gt;&lt;qualifier&gt;&lt;build&gt;</code>.
 * <BR>
 * Fehlende Teile werden als 0 gewertet. Ohne Qualifier gilt die Version
 * als neuer als jede beta-, pre- oder rc-Version; ein unbekannter Qualifier
 * gilt als älter als diese.
 * 
 */
public class Version implements Comparable {

	private int major;

	private int minor;

	private int patch;

	private int qualifier;

	private int build;

	/**
	 * Ein Konstruktor. Ein Versionsstring wird in die Teile
	 * <em>major</em>, <em>minor</em>, <em>patch</em>,
	 * <em>qualifier</em>, <em>build</em> geteilt.
	 * 
	 * @param version
	 *            ein Versionsstring in der Form
	 *            <em>&lt;major&gt;.&lt;minor&gt;.&lt;patchlevel&gt;&lt;qualifier&gt;&lt;build&gt;</em>
	 */
	public Version(String version) {

		StringTokenizer tok = new StringTokenizer(version, ".");
		String token;

		// The version string must start with a number, or this throws NumberFormatException.
		major = Integer.parseInt(tok.nextToken());

		minor = 0;
		patch = 0;
		// 10000 means "no qualifier". It sorts above beta (5), pre (10) and rc (20), so a final
		// release is newer than its test versions.
		qualifier = 10000;
		build = 0;
		token = "";
		if (tok.hasMoreTokens()) {
			minor = Integer.parseInt(tok.nextToken());
		}

		if (tok.hasMoreTokens()) {
			token = tok.nextToken();
			String digs = "";
			char c = ' ';
			int j = 0;
			while (j < token.length()) {
				// Leading digits of the third part are moved from token into digs one character at
				// a time. With "3rc2", digs ends up as "3" and token as "rc2".
				c = token.charAt(0);
				if (Character.isDigit(c)) {
					digs += c;
				} else {
					break;
				}
				token = token.substring(1);
			}

			String qual = "";
			j = 0;
			// Collects the letters up to the build number, so qual becomes "rc" and token "2".
			while (j < token.length()) {
				c = token.charAt(0);
				if (Character.isDigit(c)) {
					break;
				} else {
					qual += c;
				}
				token = token.substring(1);
			}
			if (digs.length() > 0) {
				patch = Integer.parseInt(digs);
			}

			if (qual.length() > 0) {
				// An unknown qualifier maps to 0, which is older than every known one.
				qualifier = 0;
				if (qual.equalsIgnoreCase("-pre")) {
					qualifier = 10;
				} else if (qual.equalsIgnoreCase("pre")) {
					qualifier = 10;
				} else if (qual.equalsIgnoreCase("-rc")) {
					qualifier = 20;
				} else if (qual.equalsIgnoreCase("rc")) {
					qualifier = 20;
				} else if (qual.equalsIgnoreCase("-beta")) {
					qualifier = 5; // älter als rc
				} else if (qual.equalsIgnoreCase("beta")) {
					qualifier = 5;
				}
			}
			// Whatever is left is parsed as the build number; "3" and "3rc" leave none.
			if (token.length() > 0) {
				build = Integer.parseInt(token);
			}
		}
	}

	/**
	 * Vergleich mit einem String oder einer anderen Versionsnummer.
	 */
	@Override
	public int compareTo(Object obj) {
		Version version = null;
		if (obj instanceof String) {
			version = new Version((String) obj);
		} else {
			// Anything other than a String or a Version throws ClassCastException.
			version = (Version) obj;
		}
		// Parts are compared in order: major, minor, patch, qualifier, build. The first difference
		// decides.
		if (major < version.major)
			return -1;
		if (major > version.major)
			return 1;
		if (minor < version.minor)
			return -1;
		if (minor > version.minor)
			return 1;
		if (patch < version.patch)
			return -1;
		if (patch > version.patch)
			return 1;
		if (qualifier < version.qualifier)
			return -1;
		if (qualifier > version.qualifier)
			return 1;
		if (build < version.build)
			return -1;
		if (build > version.build)
			return 1;
		return 0;
	}

	/**
	 * Berechnet die Gleichheit einer Versionsnummer mit dem übergebenen
	 * Object. Dies ist ein String, oder ein anderes Objekt der
	 * Klasse Version.
	 * 
	 * @param obj
	 *            Versionsnummer in einem String oder einem Object der
	 *            Klasse Version.
	 * @return Boolean ob die Versionsnummern gleich sind.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof String)
			return this.compareTo(new Version((String) obj)) == 0;
		if (!(obj instanceof Version))
			return false;
		return this.compareTo(obj) == 0;
	}

	/**
	 * Gibt die Version im Format
	 * <em>major</em>.<em>minor</em>.<em>patch</em> aus, bei gesetztem
	 * Qualifier gefolgt von -<em>qualifier</em><em>build</em>.
	 * 
	 * @return String mit der Version.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(major);
		sb.append('.');
		sb.append(minor);
		sb.append('.');
		sb.append(patch);
		// An unknown qualifier is printed as "-unk", which the constructor reads back as qualifier
		// 0 again.
		if (qualifier != 10000) {
			switch (qualifier) {
			case 5:
				sb.append("-beta");
				break;
			case 10:
				sb.append("-pre");
				break;
			case 20:
				sb.append("-rc");
				break;
			default:
				sb.append("-unk");
			}
			sb.append(build);
		}
		return sb.toString();
	}
}
