package com.renvaro.common;

public final class StringUtility {
    public static final String Empty = "";

    // Returns an integer that reflects the lexicographic relationship between two strings.
    public static int compare(String lhs, String rhs) {
        return compare(lhs, rhs , false);
    }
    // Counts appearances of char within string.
    public static int count(String str, char value) {
        int len = str.length();
        int appearances = 0;

        for(int i = 0; i < len; ++i) {
            if(str.charAt(i) == value) {
                ++appearances;
            }
        }

        return appearances;
    }
    // Indicates whether a specified string is null or an empty string.
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
    // Returns substring after char within string.
    public static String substringAfter(String str, char value) {
        // indexOf(int): Returns the index within this string of the first occurrence of the specified character.
        int index = str.indexOf(value);
        // The delimiter itself is skipped: ("a:b", ':') gives "b". A string without the character
        // throws.
        if(index < 0) throw new IndexOutOfBoundsException();
        // substring(int index): Returns a new string that is a substring of this string from index to end.
        return str.substring(++index);
    }
    // Returns substring after last char within string.
    public static String substringAfterLast(String str, char value) {
        // lastIndexOf(int): Returns the index within this string of the last occurrence of the specified character.
        int index = str.lastIndexOf(value);
        if(index < 0) throw new IndexOutOfBoundsException();
        return str.substring(index + 1);
    }
    // Returns substring before char within string
    public static String substringBefore(String str, char value) {
        int index = str.indexOf(value);
        // ("a:b", ':') gives "a". A string without the character throws.
        if(index < 0) throw new IndexOutOfBoundsException();
        // substring(int index1, int index2): Returns a new string that is a substring of this string from index1 to index2 - 1.
        return str.substring(0, index);
    }
    // Returns substring before last char within string
    public static String substringBeforeLast(String str, char value) {
        int index = str.lastIndexOf(value);
        if(index < 0) throw new IndexOutOfBoundsException("value");

        return str.substring(0, index);
    }
    //region String String
    // Returns an integer that reflects the lexicographic relationship between two strings.
    public static int compare(String lhs, String rhs, boolean caseInsensitive) {
        // Null sorts before any string. A non-null lhs with a null rhs throws NullPointerException
        // from compareTo.
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        }

        return caseInsensitive ? lhs.compareToIgnoreCase(rhs) : lhs.compareTo(rhs);
    }
    // Indicates whether a specified CharSequence is null or an empty string.
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
    // Counts appearances of substr within str.
    // Does not count overlapping instances of substr!
    // Consider count("aaa", "aa") == 1, not 2.
    public static int count(String str, String substr) {
        int appearances = 0;

        // A null or empty str or substr gives 0.
        if (!isNullOrEmpty(str) && !isNullOrEmpty(substr)) {
            int subLen = substr.length();

            int offset = 0;
            int index = str.indexOf(substr, offset);

            while(index != -1) {
                ++appearances;
                offset = index + subLen;
                index = str.indexOf(substr, offset);
            }
        }

        return appearances;
    }
    // Returns substring after substr within str.
    public static String substringAfter(String str, String substr) {
        return substringAfter(str, substr, false);
    }
    // Returns substring after last substr within str.
    public static String substringAfterLast(String str, String substr, boolean ignoreCase) {
        if (ignoreCase) {
            // The result is cut from the lowered copy, so it comes back in lower case when
            // ignoreCase is set.
            str = str.toLowerCase();
            substr = substr.toLowerCase();
        }

        int index = str.lastIndexOf(substr);

        if (index < 0) throw new IndexOutOfBoundsException();

        return str.substring(index + substr.length());
    }
    // Returns substring before substr within str.
    public static String substringBefore(String str, String substr, boolean ignoreCase) {
        if (ignoreCase) {
            // As above, the result is lower case when ignoreCase is set.
            str = str.toLowerCase();
            substr = substr.toLowerCase();
        }

        int index = str.indexOf(substr);

        if (index < 0) throw new IndexOutOfBoundsException("value");

        return str.substring(0, index);
    }
    // Returns substring before last substr within str.
    public static String substringBeforeLast(String str, String substr, boolean ignoreCase) {
        if (ignoreCase) {
            str = str.toLowerCase();
            substr = substr.toLowerCase();
        }

        int index = str.lastIndexOf(substr);

        if (index < 0) throw new IndexOutOfBoundsException("value");

        return str.substring(0, index);
    }
    // Returns substring after first substr within str, keeping the original case.
    public static String substringAfter(String str, String substr, boolean ignoreCase) {
        // The search runs on lowered copies but the slice comes from str, so the original case is
        // kept. This assumes lowering does not change the string length.
        String searchStr = ignoreCase ? str.toLowerCase() : str;
        String searchSubstr = ignoreCase ? substr.toLowerCase() : substr;

        int index = searchStr.indexOf(searchSubstr);

        if (index < 0) throw new IndexOutOfBoundsException();

        return str.substring(index + substr.length());
    }
    // Returns substring before first substr within str.
    public static String substringBefore(String str, String substr) {
        return substringBefore(str, substr, false);
    }
    // Returns substring before last substr within str.
    public static String substringBeforeLast(String str, String substr) {
        return substringBeforeLast(str, substr, false);
    }
    // Returns substring after last substr within str.
    public static String substringAfterLast(String str, String substr) {
        return substringAfterLast(str, substr, false);
    }
    //endregion

    // Concatenates any number of Strings.
    public static String concat(CharSequence... str) {
        // The capacity is the argument count, not the total length. Null and empty items are
        // skipped, so concat() gives "".
        StringBuilder sb = new StringBuilder(str.length);

        for (CharSequence item : str) {
            if (!isNullOrEmpty(item)) sb.append(item);
        }

        return sb.toString();
    }
    public static boolean isValidXmlCharacter(int character) {
        // These are the XML 1.0 Char ranges: tab, LF, CR, U+0020-U+D7FF, U+E000-U+FFFD and
        // U+10000-U+10FFFF. Surrogate code units are excluded.
        return character == 9 ||
                character == 10 ||
                character == 13 ||
                character >= 32 && character <= 55295 ||
                character >= 57344 && character <= 65533 ||
                character >= 65536 && character <= 1114111;
    }
    // Join strings
    public static String join(String delimiter, String... elements) {
        // A null or empty array gives an empty string. A null element is appended as "null".
        if (elements != null && elements.length != 0) {
            StringBuilder sb = new StringBuilder();
            int position = 0;

            while (position < elements.length) {
                sb.append(elements[position++]);
                if (position < elements.length) sb.append(delimiter);
            }

            return sb.toString();
        } else {
            return Empty;
        }
    }
    // Remove invalid XML characters from a string
    public static String removeInvalidXmlCharacters(String xml) {
        if (isNullOrEmpty(xml)) return xml;

        String replacementXml = xml;

        // The check runs per code point, so a valid surrogate pair is kept whole. An invalid unit is
        // swapped for a single space, so the length and the indices into xml stay aligned.
        for (int index = 0; index < xml.length(); ++index) {
            int codePoint = xml.codePointAt(index);
            if (!isValidXmlCharacter(codePoint)) {
                replacementXml = replacementXml.substring(0, index) + " " + replacementXml.substring(index + 1);
            } else if (Character.isSupplementaryCodePoint(codePoint)) {
                ++index;
            }
        }

        return replacementXml;
    }
}
