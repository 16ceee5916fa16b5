/*
 * Pulls one value out of reCAPTCHA response text by splitting on single quotes and returning the
 * second token; both methods apply the same rule.
 */
package com.landavex.heehaw.captcha;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CaptchaTokenParser {
    private static final String TAG = CaptchaTokenParser.class.getSimpleName();

    public static final String extractQuotedValue(String s) {
        StringTokenizer st = new StringTokenizer(s, "'");
        List<String> tokens = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        // StringTokenizer drops empty tokens: "x = 'abc', y" gives "x = ", "abc", ", y", so index
        // 1 is abc; fewer than two tokens throws IndexOutOfBoundsException.
        String value = tokens.get(1);
        return value;
    }

    public static final String extractImageToken(String s) {
        StringTokenizer st = new StringTokenizer(s, "'");
        List<String> tokens = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        String value = tokens.get(1);
        return value;
    }
}
