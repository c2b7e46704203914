/*
 * Parses dotted version strings into major, minor, patch, pre-release rank and build numbers, then
 * orders, compares and prints them. All parsing happens in the constructor. compareTo and equals
 * take either another Version or a String, which they parse first. toString writes the fields back
 * in a normalized form.
 */
package net.talleto.arabeske.util;

import java.util.StringTokenizer;

public class Version implements Comparable {

    
        /**
         * Tokens are split on dots. A missing minor stays 0, and a non-numeric major or minor
         * throws NumberFormatException. The third token holds the patch digits, an optional suffix
         * and a build number, so "2.1.3-rc4" gives 2, 1, 3, rank 20 and build 4.
         */
        public Version(String str) {
            StringTokenizer st = new StringTokenizer(str, ".");
            
            major = Integer.parseInt(st.nextToken());
            String srem = "0";
            
            if (st.hasMoreTokens())
                minor = Integer.parseInt(st.nextToken());
            srem = "0";

            if (st.hasMoreTokens()) {
                String nextE = st.nextToken();
                String digits = "";
                
                // Collects the leading digits of the third token. With no digits, as in "1.2.rc",
                // patch stays 0.
                while (nextE.length() > 0) {
                    char c = nextE.charAt(0);

                    if (Character.isDigit(c)) {
                        digits += c;
                        nextE = nextE.substring(1);
                    } else
                        break;
                }
                String suffix = "";
                
                // Collects the non-digit text after the patch digits, stopping at the first digit,
                // which begins the build number.
                while (nextE.length() > 0) {
                    char c = nextE.charAt(0);
                    
                    if (!Character.isDigit(c)) {
                        suffix += c;
                        nextE = nextE.substring(1);
                    } else
                        break;
                }
                if (digits.length() > 0)
                    patch = Integer.parseInt(digits);
                // A release ranks 10000, above every suffix rank, so "1.0.0-rc2" sorts before
                // "1.0.0". An unknown suffix ranks 0, the lowest. Matching ignores case, and the
                // leading dash is optional.
                preRank = COMPRANK_REL;
                if (suffix.length() > 0) {
                    preRank = 0;
                    if (suffix.equalsIgnoreCase("-pre")) {
                        preRank = 10;
                    } else if (suffix.equalsIgnoreCase("pre")) {
                        preRank = 10;
                    } else if (suffix.equalsIgnoreCase("-rc")) {
                        preRank = 20;
                    } else if (suffix.equalsIgnoreCase("rc")) {
                        preRank = 20;
                    } else if (suffix.equalsIgnoreCase("-beta")) {
                        preRank = 5;
                    } else if (suffix.equalsIgnoreCase("beta")) {
                        preRank = 5;
                    }
                } 
                // Whatever is left must be a plain integer, so "3-rc4x" leaves "4x" here and
                // throws NumberFormatException.
                if (nextE.length() > 0)
                    build = Integer.parseInt(nextE);
            }
        }

        /**
         * Compares field by field in the order major, minor, patch, rank and build, so
         * "1.0.0-beta" (rank 5) comes before "1.0.0-pre" (rank 10). An argument that is neither a
         * String nor a Version throws ClassCastException.
         */
        @Override
        public int compareTo(Object other) {
            Version otherV = null;

            if (other instanceof String) {
                otherV = new Version((String)other);
            } else {
                otherV = (Version)other;
            }
            if (this.major < otherV.major)
                return -1;
            if (this.major > otherV.major)
                return 1;
            if (this.minor < otherV.minor)
                return -1;
            if (this.minor > otherV.minor)
                return 1;
            if (this.patch < otherV.patch)
                return -1;
            if (this.patch > otherV.patch)
                return 1;
            if (this.preRank < otherV.preRank)
                return -1;
            if (this.preRank > otherV.preRank)
                return 1;
            if (this.build < otherV.build)
                return -1;
            if (this.build > otherV.build)
                return 1;
            return 0;
        }

        @Override
        public boolean equals(Object other) {
            // A String argument is parsed, so an equal version written differently, such as
            // "1.2.3-RC" against "1.2.3rc0", compares equal.
            if (other instanceof String)
                return (compareTo(new Version((String)other)) == 0);
            if (!(other instanceof Version))
                return false;
            return (compareTo(other) == 0);
        }

        @Override
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append(major);
            result.append('.');
            result.append(minor);
            result.append('.');
            result.append(patch);
            // Suffix and build are written only for a pre-release. An unknown suffix comes out as
            // "-unk", and "1.2.3-RC" prints as "1.2.3-rc0".
            if (preRank != COMPRANK_REL) {
                switch (preRank) {
                    case 0:     result.append("-unk"); break;
                    case 5:     result.append("-beta"); break;
                    case 10:    result.append("-pre"); break;
                    case 20:    result.append("-rc"); break;
                }
                result.append(build);
            }
            return result.toString();
        }

        /** Rank of a release version without pre-release suffix. */
        private final static int COMPRANK_REL = 10000;
        
        /** Major number. */
        
        private int major;

        /** Minor number. */
        
        private int minor;

        /** Patch number. */
        
        private int patch;

        /** Pre-release rank. */
        
        private int preRank;

        /** Build number. */
        
        private int build;
        
    }
