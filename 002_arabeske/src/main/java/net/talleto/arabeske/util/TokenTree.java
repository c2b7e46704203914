package net.talleto.arabeske.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Klasse zum Speichern von Strukturen, wie sie in Lisp für Daten und
 * Code verwendet werden. Ein Baum wird in einer Textdarstellung als
 * rekursiver Ausdruck mit Klammern angegeben, z. B. ("Test"
 * (Guten "Tag") "Welt"). Ein TokenTree-Objekt speichert höchstens ein
 * Token, bestehend aus "Token Kind" und "Token Text", sowie Verweise auf
 * ein Kind und ein Geschwister.
 * 
 */
public class TokenTree {

	private static Vector tokens;

	private static Hashtable keywords = new Hashtable();

	private static int index;

	private TokenTree child = null;

	private Token token = null;

	private TokenTree sibling = null;

	/**
	 * Zerlegt den String in Tokens und baut daraus den Baum auf. Der
	 * statische Token-Vector wird dabei neu angelegt.
	 * 
	 * @param source
	 *            einzulesender String.
	 */
	public TokenTree(String source) {
		// The token list and the read position live in static fields, so only one tree can be
		// built at a time; two threads parsing at once would overwrite each other's tokens.
		tokens = new Vector(10);
		char chars[] = source.toCharArray();
		int i = 0;
		StringBuffer token = null;
		boolean tokenFound = false;
		while (i < source.length()) {
			char c = chars[i];
			if (c == '(') {
				if (tokenFound) {
					tokens.add(new Token(token));
					tokenFound = false;
				}
				// Kind 1 marks "(" and kind 2 marks ")". A pending text token is flushed before
				// the bracket, so "(a)" yields 1, text a, 2.
				tokens.add(new Token(1));
			} else if (c == ')') {
				if (tokenFound) {
					tokens.add(new Token(token));
					tokenFound = false;
				}
				tokens.add(new Token(2));
			} else if (c == ' ') {
				if (tokenFound) {
					tokens.add(new Token(token));
					tokenFound = false;
				}
			} else {
				// Control characters and anything above 'z' are dropped without ending the current
				// token, so "a\tb" gives the one token "ab".
				if (c <= ' ' || c > 'z') {
				} else {
					if (!tokenFound) {
						tokenFound = true;
						token = new StringBuffer();
					}
					token.append(c);
				}
			}
			i++;
		}
		// Parsing starts at index 1, which skips the outer "(" the source is expected to open
		// with. Input that does not begin with "(" loses its first token.
		index = 1;
		// The top node stores no token itself; the whole parsed expression hangs below it as the
		// child.
		child = new TokenTree();
	}

	/**
	 * Privater Konstruktor, der den Vector mit Tokens ab der aktuellen
	 * Position verwendet. Wird vom öffentlichen Konstruktor und rekursiv
	 * aufgerufen.
	 */
	private TokenTree() {
		// Input with at most one token leaves the child empty (child and token both null) instead
		// of failing.
		if (index >= tokens.size()) {
			return;
		}
		Token token = (Token) tokens.elementAt(index);
		if (token.kind == 1) {
			index++;
			// Nothing here checks the bounds. Unbalanced brackets run past the end of the vector
			// and throw ArrayIndexOutOfBoundsException.
			token = (Token) tokens.elementAt(index);
			if (token.kind != 2) {
				// The recursive call moves index on to the ")" that closes this group.
				child = new TokenTree();
			}
			// Steps past the group's ")", also for an empty group "()".
			index++;
			token = (Token) tokens.elementAt(index);
			if (token.kind != 2) {
				sibling = new TokenTree();
			}
		} else {
			if (token.kind != 2) {
				// A token other than a bracket becomes this node's content. Keyword tokens keep
				// their keyword id as kind, and their text stays null.
				this.token = token;
				index++;
			}
			// A ")" here ends an empty group: the node stays empty and index stays on it.
			token = (Token) tokens.elementAt(index);
			if (token.kind != 2) {
				sibling = new TokenTree();
			}
		}
	}

	public String toString() {
		String result = "";
		// A node without a token is a group. It prints "(", its child's text and ")".
		if (token == null) {
			result = "(";
			if (this.child != null) {
				result = new StringBuffer(String.valueOf(result)).append(
						this.child.toString()).toString();
			}
			result = new StringBuffer(String.valueOf(result)).append(")")
					.toString();
		} else {
			result = new StringBuffer(String.valueOf(result))
					.append(token.toString()).toString();
		}
		if (sibling != null) {
			result = new StringBuffer(String.valueOf(result)).append(" ")
					.append(sibling.toString()).toString();
		}
		return result;
	}

	/**
	 * @return Liefert die Variable <CODE>child</CODE>.
	 */
	public TokenTree getChild() {
		return child;
	}

	/**
	 * @return Liefert den Text des Tokens.
	 */
	public String getText() {
		// Throws NullPointerException on a group node, whose token is null.
		return token.text;
	}

	/**
	 * @return Liefert die Variable <CODE>sibling</CODE>.
	 */
	public TokenTree getSibling() {
		return sibling;
	}

	/**
	 * Passt der Token-Baum auf einen anzugebenden Token-Typ?
	 */
	public boolean hasType(int type) {
		if (token == null) {
			return false;
		}
		// A keyword tree can be tested against the id that keywordId returned for it.
		return token.kind == type;
	}

	/**
	 * Passt der Token-Text?
	 */
	public boolean matches(String text) {
		if (token == null) {
			return false;
		}
		// Only plain text tokens (kind 3) compare; keyword tokens never match here.
		if (token.kind != 3) {
			return false;
		}
		return token.text.equals(text);
	}

	public boolean matchesIgnoreCase(String text) {
		if (token == null) {
			return false;
		}
		if (token.kind != 3) {
			return false;
		}
		return token.text.equalsIgnoreCase(text);
	}

	/**
	 * Wenn kein Token gespeichert ist und auch kein Kind.
	 */
	public boolean isEmpty() {
		return child == null && token == null;
	}

	public String getLabel() {
		return token.text;
	}

	/**
	 * Konvertiert die übergebene Zeichenkette in eine Hexadezimaldarstellung.
	 * Der String hat für jedes Zeichen einen Block von je vier
	 * Hexadezimalzeichen. Beispiel: "beta" = "0062006500740061".
	 * 
	 * @param code
	 *            normaler String einer Zeichenkette.
	 * @return Hexadezimaldarstellung.
	 * @see TokenTree#fromHex(String)
	 */
	public static String toHex(String code) {
		String ret = "";
		int ch = 0;
		for (int i = 0; i < code.length(); i++) {
			// Each char becomes four hex digits: 'b' is 0x62, padded to "000062", and the last
			// four digits "0062" are kept.
			ch = code.charAt(i);
			String hex = new StringBuffer("0000").append(Integer.toHexString(ch))
					.toString();
			ret = new StringBuffer(String.valueOf(ret)).append(hex.substring(
					hex.length() - 4)).toString();
		}
		return ret;
	}

	/**
	 * Konvertiert eine als Hexadezimalzeichen gespeicherte Zeichenkette
	 * (je vier Hexadezimalzeichen pro Zeichen) in eine normale
	 * Zeichenkette.
	 * 
	 * @param code
	 *            Eine Zeichenkette in Hexadezimaldarstellung.
	 * @return Nicht konvertierte <CODE>&lt;code&gt;</CODE>, falls diese keine
	 *         Viererblöcke hat oder keine gültigen Hexadezimalzeichen
	 *         enthält, ansonsten die konvertierte Zeichenkette.
	 * @see TokenTree#toHex(String)
	 */
	public static String fromHex(String code) {
		// Input whose length is not a multiple of four comes back unchanged, and so does input
		// with a non-hex block.
		if (code.length() % 4 != 0) {
			return code;
		}
		String ret = "";
		int i = 0;
		try {
			while (i * 4 < code.length()) {
				String tmp = code.substring(i * 4, i * 4 + 4);
				ret = new StringBuffer(String.valueOf(ret)).append((char) Integer
						.parseInt(tmp, 16)).toString();
				i++;
			}
		} catch (NumberFormatException e1) {
			return code;
		}
		return ret;
	}

	/**
	 * Liefert die Id eines Keywords. Unbekannte Keywords erhalten die
	 * nächste freie Id ab 100.
	 * 
	 * @return Id des Keywords.
	 * @see #keywordTable
	 */
	public static int keywordId(String keyword) {
		// Keywords are stored in lower case, which matches how Token looks them up.
		keyword = keyword.toLowerCase();
		if (keywords.containsKey(keyword)) {
			return ((Integer) keywords.get(keyword)).intValue();
		}
		Integer id = null;

		// Ids are handed out from 100 upward to the first unused value, which keeps them clear of
		// the token kinds 1 to 3.
		int j = 100;
		while (true) {
			id = new Integer(j);
			if (!keywords.containsValue(id)) {
				keywords.put(keyword, id);
				return j;
			}
			j++;
		}
	}

	/**
	 * Liefert die Hashtable <CODE>keywords</CODE>.
	 * 
	 * @return Hashtable <CODE>keywords</CODE>.
	 * @see #keywords
	 */
	static Hashtable keywordTable() {
		return keywords;
	}

	/**
	 * Ein einzelnes Token. Klammern haben die Art 1 bzw. 2, Text-Token
	 * ohne Keyword-Eintrag die Art 3.
	 */
	private class Token {
		int kind;

		String text;

		Token(int kind) {
			this.kind = kind;
		}

		Token(StringBuffer source) {
			String search = source.toString().toLowerCase();
			// A keyword must be registered before its text is parsed, or it becomes a plain text
			// token of kind 3.
			if (keywordTable().containsKey(search)) {
				kind = ((Integer) keywordTable().get(search)).intValue();
			} else {
				kind = 3;
				text = source.toString();
			}
		}

		@Override
		public String toString() {
			if (kind == 3) {
				return text;
			} else {
				return new StringBuffer("Token [").append(kind).append(
						"] \"").append(text).append("\"").toString();
			}
		}
	}
}
