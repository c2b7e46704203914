package net.talleto.arabeske.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * A PatternFileFilter accepts files whose lower-case name matches a pattern.
 * It is also capable to return an appropriate description.
 */
public class PatternFileFilter extends FileFilter {

    /**
     * Creates a filter from a regular expression and a description.
     */
    public PatternFileFilter(String pattern, String description) {
        // The pattern is compiled once here, so an invalid expression throws
        // PatternSyntaxException at construction rather than in accept.
        this.pattern = Pattern.compile(pattern);
        // Returned unchanged by getDescription and shown in the chooser's filter list.
        this.description = description;
    }

    /**
     * Decides whether to accept or reject.
     * @param file
     * @return {@code true} if the file is a directory or its name matches {@code pattern}.
     */
    public boolean accept(File file) {
        // A null file is rejected.
        if (file != null) {
            // Directories are always accepted so that the chooser can navigate into them.
            if (file.isDirectory())
                return true;
            else {
                // The name is lower-cased before matching, so patterns must be written in lower
                // case. find() matches anywhere in the name, so an unanchored "\.png" also accepts
                // "x.png.bak"; anchor it with $ to match only the extension.
                Matcher matcher = pattern.matcher(file.getName().toLowerCase());
                // A new Matcher is made on each call, since a Matcher holds matching state while
                // the compiled Pattern is shared.
                return matcher.find();
            }
        } else
            return false;
    }

    /**
     * Gets the user-level description for the filter.
     * @return the description of the filter.
     */
    public String getDescription() {
        return description;
    }

    /** The regular expression pattern that is matched against the file name. */

    private Pattern pattern;

    /** The user-level description for the filter. */

    private String description;
    
}
