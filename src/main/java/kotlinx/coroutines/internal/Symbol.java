/*
 * Holds an optional string, symbol, and an int tag, $r8$classId, that chooses how toString renders
 * the instance. The same type acts as an emoji callback that matches a span of text against
 * symbol. It also provides a formatted log helper under the "PlayCore" tag, using symbol as the
 * message prefix. charAt, length and subSequence forward to symbol, so they need it to be set.
 */
package kotlinx.coroutines.internal;

import android.text.TextUtils;
import android.util.Log;

import androidx.emoji2.text.EmojiProcessor$EmojiProcessCallback;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

import java.util.IllegalFormatException;
import java.util.Locale;

public final class Symbol implements EmojiProcessor$EmojiProcessCallback {
    public final /* synthetic */ int $r8$classId;
    public String symbol;

    /**
     * Leaves symbol null, so the methods that forward to symbol throw until it is set.
     */
    public Symbol(int i) {
        this.$r8$classId = i;
    }

    public Symbol(String str, int i) {
        this.$r8$classId = i;
        this.symbol = str;
    }

    /**
     * Uses tag 3, which toString handles by the default branch. It prefixes taskID with the
     * process UID and PID.
     */
    public Symbol(String taskID) {
        this.$r8$classId = 3;
        this.symbol = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ").concat(taskID);
    }

    /**
     * The first argument becomes the prefix. Example: ("p", "n=%d", 5) gives "p : n=5". With no
     * args, the second string is used as is, even if it holds % signs.
     */
    public static String formatMessage(String format, String format2, Object... objArr) {
        if (objArr.length > 0) {
            try {
                format2 = String.format(Locale.US, format2, objArr);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format ".concat(format2), e);
                // On a bad format string, logs the error and keeps the raw string, then appends
                // the args in brackets, as in "x=%q [5]".
                format2 = format2 + " [" + TextUtils.join(", ", objArr) + ']';
            }
        }
        return format + " : " + format2;
    }

    public char charAt(int i) {
        return this.symbol.charAt(i);
    }

    @Override
    public Object getResult() {
        return this;
    }

    @Override
    public boolean handleEmoji(CharSequence charSequence, int start, int end, TypefaceEmojiRasterizer typefaceEmojiRasterizer) {
        // Returns true when the span text differs from symbol, and false once a match is found.
        if (!TextUtils.equals(charSequence.subSequence(start, end), this.symbol)) {
            return true;
        }
        int cache = typefaceEmojiRasterizer.mCache;
        // Keeps the low two bits of mCache and sets bit 4, clearing all others: a cache of 11
        // becomes 3|4 = 7.
        typefaceEmojiRasterizer.mCache = (cache & 3) | 4;
        return false;
    }

    public boolean isECI(int sequence) {
        return false;
    }

    public int length() {
        return this.symbol.length();
    }

    public CharSequence subSequence(int startIndex, int endIndex) {
        return this.symbol.subSequence(startIndex, endIndex);
    }

    @Override
    public String toString() {
        // Tag 0 wraps symbol in angle brackets, as in "<x>". Tag 4 returns symbol as is. Any other
        // tag falls back to Object.toString.
        switch (this.$r8$classId) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append('<');
                sb.append(this.symbol);
                sb.append('>');
                return sb.toString();
            case 4:
                return this.symbol;
            default:
                return super.toString();
        }
    }

    public void logInfo(String format, Object... objArr) {
        // Level 4 is Log.INFO, so the message is formatted only when INFO logging is enabled for
        // the tag.
        if (Log.isLoggable("PlayCore", 4)) {
            Log.i("PlayCore", formatMessage(this.symbol, format, objArr));
        }
    }
}
