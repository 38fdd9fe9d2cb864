/*
 * Stateless conversions for measuring and drawing: the height of a line of text, dp to pixels,
 * resolving a measure spec, and printf patterns.
 */
package utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * Measuring helpers for CircleProgress.
 */
public final class ProgressUtils {

    private ProgressUtils() {
    }

    /** Height of a line of text drawn with this paint. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent spans the full line.
        return metrics.descent - metrics.ascent;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, which becomes 26.75 and then 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The size a measure spec allows: its size when EXACTLY, at most that size when AT_MOST. */
    public static int measure(int measureSpec, int defaultSize) {
        int size = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                return size;
            case View.MeasureSpec.AT_MOST:
                return Math.min(defaultSize, size);
            default:
                // UNSPECIFIED falls through to defaultSize.
                return defaultSize;
        }
    }

    /** A format for a float with this many decimals, e.g. 1 gives "%.1f". */
    public static String getPrecisionFormat(int precision) {
        // Used with String.format, "%.2f" turns 1.234 into "1.23".
        return "%." + precision + "f";
    }
}
