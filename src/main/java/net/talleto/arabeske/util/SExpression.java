package net.talleto.arabeske.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The SExpression class provides a simple implementation of a S-Expression,
 * (S- stands for Symbolic).
 */
public class SExpression {

    /**
     * Creates this {@code SExpression} from a given {@code sStream} String.
     *
     * @param sStream the string whose S-Expression is to be created.
     */
    public SExpression(String sStream) {
        // First pass, tokenizing. '(' and ')' are tokens of their own, and a space ends a word.
        // Characters from '!' to 'z' build words. Every other character, such as a tab, newline,
        // '{' or non-ASCII, is dropped without separating anything, so "a\tb" reads as the word
        // "ab".
        char[] chars = sStream.toCharArray();
        StringBuffer theBuffer = null;
        boolean readToken = false;

        tokens = new Vector(10);
        for (int i = 0; i < sStream.length(); i++) {
            char ch = chars[i];

            if (ch == '(') {
                if (readToken) {
                    tokens.add(new Token(theBuffer.toString()));
                    readToken = false;
                }
                tokens.add(new Token(T_LEFTP));
            } else if (ch == ')') {
                if (readToken) {
                    tokens.add(new Token(theBuffer.toString()));
                    readToken = false;
                }
                tokens.add(new Token(T_RIGHTP));
            } else if (ch == ' ') {
                if (readToken) {
                    tokens.add(new Token(theBuffer.toString()));
                    readToken = false;
                }
            } else if (ch > ' ' && ch <= 'z') {
                if (!readToken) {
                    readToken = true;
                    theBuffer = new StringBuffer();
                }
                theBuffer.append(ch);
            }
        }
        // Parsing starts at index 1, skipping the outer '('. The root has no head, and its left
        // holds the list's contents. Tokens and position are static, so only one parse may run at
        // a time.
        position = 1;
        left = new SExpression();
    }

    /**
     * Parses an {@code SExpression} from the tokens at the current position.
     */
    private SExpression() {

        // Parses one cell at the static position. An atom goes in head, a nested list goes in
        // left, and the rest of the list is chained through right until the next token is ')'.
        // Example: "(a (b) c)" gives cells a, then a cell whose left is (b), then c with right
        // null.
        if (position >= tokens.size()) {
            return;
        }

        Token token = (Token)tokens.elementAt(position);

        if (token.type == T_LEFTP) {
            position++;

            Token t = (Token) (tokens.elementAt(position));

            // A ')' right after '(' is an empty nested list, which leaves left null.
            if (t.type != T_RIGHTP) {
                left = new SExpression();
            }
            // The nested parse stops on its own closing ')', as does an empty list; this step moves
            // past it to what follows the nested list.
            position++;
            t = (Token) (tokens.elementAt(position));
            if (t.type != T_RIGHTP) {
                right = new SExpression();
            }
        } else {
            // A ')' here is the end of an empty list: the cell stays empty and the position stays
            // on that ')'.
            if (token.type != T_RIGHTP) {
                head = token;
                position++;
            }

            Token t = (Token) (tokens.elementAt(position));

            // A ')' after an atom ends the list, so this cell's right stays null.
            if (t.type != T_RIGHTP) {
                right = new SExpression();
            }
        }
    }

    /**
     * Class Token
     *
     */
    private static class Token {

        /**
         * Creates a parenthesis Token of the given type.
         * @param type the type of the {@code Token}.
         */
        Token(int type) {
            this.type = type;
        }

        /**
         * Creates a Token from its text, looking it up in the keyword table.
         * @param str the text of the {@code Token}.
         */
        Token(String str) {
            // Keywords are matched case-insensitively by their lower-cased form. Other words keep
            // their original case in text and get type T_WORD. Keyword tokens leave text
            // unset.
            String cstr = str.toLowerCase();
            
            if (getKeywords().containsKey(cstr)) {
                this.type = ((Integer) getKeywords().get(cstr)).intValue();
            } else {
                this.type = T_WORD;
                this.text = str;
            }
        }
        

        /**
         * {@code toString()} implementation.
         * @return the token's text, or its type and text for keywords and parentheses.
         */
        @Override
        public String toString() {
            if (this.type == T_WORD)
                return text;
            else
                return "Token [" + type + "] \"" + text + "\"";
        }

        /** The name of the {@code Token}.*/
        
        String text;

        /** The type of the {@code Token}.*/
        
        int type;
    }

    
    @Override
    public String toString() {
        String result = "";

        // A list cell writes its own brackets, so the root and an empty list "()" come out
        // balanced.
        if (head == null) {
            result += "(";
            if (left != null)
                result += left.toString();
            result += ")";
        } else {
            result += head.toString();
        }
        if (right != null) {
            result += " " + right.toString();
        }
        return result;
    }

    /** Returns the {@code SExpression} left to the current position.
     * @return the {@code SExpression} left to the current position.
     */
    
    public SExpression getLeft() {
        return left;
    }

    /**
     * Retrieves the text contained in the current {@code SExpression}.
     * @return the text of the {@code SExpression}
     */
    
    public String getText() {
        // Only meaningful on an atom cell; a list cell has no head.
        return head.text;
    }

    /** Returns the {@code SExpression} right to the current position.
     * @return the {@code SExpression} right to the current position.
     */
    
    public SExpression getRight() {
        return right;
    }

    /**
     * Checks if the {@code SExpression} is of a certain type.
     * @param type the type to be checked for.
     * @return {@code true} if the head token has the given type.
     */
    
    public boolean isType(int type) {
        // List cells have no head, so for them this returns false instead of failing.
        if (head == null)
            return false;
        return (head.type == type);
    }

    /**
     * Checks if the {@code SExpression} is empty.
     * @return {@code true} if there is neither a left part nor a head token.
     */
    
    public boolean isEmpty() {
        // A nested "()" yields a cell with neither left nor head. It counts as empty even if right
        // continues the list.
        return left == null && head == null;
    }

    /**
     * Gets the symbol (string) of the current {@code SExpression}.
     * @return the symbol (string) of the current {@code SExpression}.
     */
    
    public String getSymbol() {
        return head.text;
    }
    
    /**
     * Converts any string into a pure Hex-string.
     * @param str any {@code String}
     * @return the Hex-String.
     */
    
    public static String toHex(String str) {
        String response = "";

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each char becomes exactly four zero-padded lowercase hex digits, which is always
            // enough for a 16-bit char. Example: 'A' gives "0041" and U+00E9 gives "00e9".
            String ss = "0000" + Integer.toHexString(c);
            
            response += ss.substring(ss.length() - 4);
        }
        return response;
    }

    /**
     * Converts a Hex-string to its canonical representation.
     * @param str the Hex-String to be converted.
     * @return its canonical representation, or {@code str} itself if it is no valid Hex-string.
     */
    
    public static String fromHex(String str) {
        String response = "";
        
        // Inverse of toHex. A length that is not a multiple of four, or any group that is not hex,
        // returns the input unchanged. Plain text that happens to be valid hex is still decoded,
        // so "beef" becomes the single char U+BEEF.
        if (str.length() % 4 != 0)
            return str;
        try {
            for (int i = 0; i * 4 < str.length(); i++) {
                String ss = str.substring(i * 4, i * 4 + 4);
                response += (char)Integer.parseInt(ss, 16);
            }
        } catch (NumberFormatException numberFormatException) {
            return str;
        }
        return response;
    }

    /**
     * Realizes a keyword table.
     * @param str the keyword in the S-Expression's surface syntax.
     * @return the keyword code.
     */
    
    public static int keywordCode(String str) {
        // Lookup is case-insensitive. A new keyword gets the lowest free code from 100 up, which
        // keeps codes clear of the token types 1 to 3; the first two new keywords get 100 and 101.
        // Codes depend on registration order. A keyword must be registered before parsing text
        // that uses it, because a word parsed earlier stays T_WORD.
        String cstr = str.toLowerCase();
        
        if (getKeywords().containsKey(cstr))
            return ((Integer)getKeywords().get(cstr)).intValue();
        else {
            Integer ic = null;

            for (int i = 100; ;i++) {
                ic = new Integer(i);
                if (!getKeywords().containsValue(ic)) {
                    getKeywords().put(cstr, ic);
                    return i;
                }
            }
        }
    }

    /** Accessor for the keywords table.
     * @return keywords
     */
    static Hashtable getKeywords() {
        return keywords;
    }

    /** Token type of a left parenthesis. */
    
    private static final int T_LEFTP = 1;

    /** Token type of a right parenthesis. */
    
    private static final int T_RIGHTP = 2;
    
    /** Token type of a token that is no keyword. */
    
    private static final int T_WORD = 3;

    /** The stream of tokens being parsed. */
    
    private static Vector tokens;

    /** A list of all keywords. */
    static private Hashtable keywords = new Hashtable();

    /** The current position in the stream of tokens. */
    private static int position;

    /** The left sub {@code SExpression} */
    private SExpression left;

    /** The type and string of the first token. */
    private Token head;

    /** The right sub {@code SExpression} */
    private SExpression right;
    
}
