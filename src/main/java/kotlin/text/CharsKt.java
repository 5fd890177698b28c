/*
 * Small character helpers: a radix range check, a char comparison that can ignore case, and a
 * broad whitespace test.
 */
package kotlin.text;

import androidx.camera.view.PreviewView$$ExternalSyntheticOutline0;

import kotlin.ranges.IntRange;

public abstract class CharsKt {
    public static void checkRadix(int radix) {
        // Accepts radix 2 through 36 inclusive, so 36 passes while 1 or 37 throws an exception
        // whose message includes the radix and the range.
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException(PreviewView$$ExternalSyntheticOutline0.m(radix, "radix ",
                    " was not in valid range ").append(new IntRange(2, 36, 1)).toString());
        }
    }

    public static final boolean equals(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        // The case test compares uppercase forms first, then the lowercase of those uppercase
        // forms, to catch chars whose uppercase forms differ but whose lowercase forms agree.
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    public static boolean isWhitespace(char ch) {
        // The check combines two tests, so U+00A0 counts as whitespace: isSpaceChar accepts it
        // even though isWhitespace does not.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }
}
