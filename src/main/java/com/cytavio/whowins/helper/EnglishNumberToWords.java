package com.cytavio.whowins.helper;

/**
 * Writes a non-negative number in lower-case English words with no spaces, e.g. 21 gives "twentyone"; used to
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
        if (number < 100) {
            return TENS[number / 10] + (number % 10 == 0 ? "" : UNITS[number % 10]);
        }
        if (number < 1000) {
            return UNITS[number / 100] + "hundred" + (number % 100 == 0 ? "" : convert(number % 100));
        }
        return convert(number / 1000) + "thousand" + (number % 1000 == 0 ? "" : convert(number % 1000));
    }
}
