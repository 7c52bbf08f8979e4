package com.cytavio.whowins.helper;

/**
 * Writes a number from 0 to 99 in lower-case English words with no spaces, e.g. 21 gives "twentyone"; used to
 * build avatar drawable names.
 */
public class EnglishNumberToWords {

    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
            "eighty", "ninety"};

    public static String convert(int number) {
        if (number < 20) {
            return UNITS[number];
        }
        return TENS[number / 10] + (number % 10 == 0 ? "" : UNITS[number % 10]);
    }
}
