package monster.cloud.guitarphotoeditor;

/**
 * The attributes CircleProgress reads, in the order of the indexes it reads them by.
 */
public final class ProgressStyleable {

    public static final int[] CIRCLE_PROGRESS = {
            R.attr.animTime, R.attr.antiAlias, R.attr.arcColors, R.attr.arcWidth,
            R.attr.bgArcColor, R.attr.bgArcWidth, R.attr.hint, R.attr.hintColor,
            R.attr.hintSize, R.attr.maxValue, R.attr.precision, R.attr.startAngle,
            R.attr.sweepAngle, R.attr.textOffsetPercentInRadius, R.attr.unit, R.attr.unitColor,
            R.attr.unitSize, R.attr.value, R.attr.valueColor, R.attr.valueSize
    };

    private ProgressStyleable() {
    }
}
