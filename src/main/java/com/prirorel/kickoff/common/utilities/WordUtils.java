package com.prirorel.kickoff.common.utilities;

import java.util.regex.Pattern;

public class WordUtils {

    /**
     * True when the pattern occurs anywhere in the text, so a list link such as
     * "c1whistler://help" also matches its detail links.
     */
    public static boolean IsMatch(String text, String regex) {
        return Pattern.compile(regex).matcher(text).find();
    }
}
