/*
 * Wraps WebView so that every string passed to loadData is percent-escaped for '#', '%' and the
 * apostrophe before the platform method sees it. The three constructors only forward to WebView,
 * and the loadData override routes its data through solveBug.
 */
package com.norvolia.tangpai.control;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class  BuglessWebView extends WebView {
    /**
     * Constructor.
     *
     * @param context Context.
     */
    public BuglessWebView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attributeSet Attribute set.
     */
    public BuglessWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attributeSet Attribute set.
     * @param defStyles    Def styles.
     */
    public BuglessWebView(Context context, AttributeSet attributeSet, int defStyles) {
        super(context, attributeSet, defStyles);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(solveBug(data), mimeType, encoding);
    }

    /**
     * Copies the input one character at a time, replacing each of the three characters with its
     * %XX form and keeping all others, so "50% #1" becomes "50%25 %231". '%' is escaped as well,
     * so a literal percent sign is not read as the start of an escape. A null input throws
     * NullPointerException at data.length().
     */
    private String solveBug(String data) {
        // Each escaped character grows the output by two, so the extra 100 of capacity covers up
        // to 50 escapes before the builder must grow.
        StringBuilder stringBuilder = new StringBuilder(data.length() + 100);
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            switch (ch) {
                case '#':
                    stringBuilder.append("%23");
                    break;
                case '%':
                    stringBuilder.append("%25");
                    break;
                case '\'':
                    stringBuilder.append("%27");
                    break;
                default:
                    stringBuilder.append(ch);
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
