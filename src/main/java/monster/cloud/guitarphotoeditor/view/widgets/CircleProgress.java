/*
 * Draws a circular progress gauge: a background arc, a progress arc painted with a sweep gradient,
 * and centred value, hint and unit texts. The constructor reads the XML attributes and builds
 * paints from them. onSizeChanged turns the view size into the radius, arc bounds, text baselines
 * and shader that onDraw uses. setValue turns a value into a fraction of maxValue and animates
 * animatedProgress toward it. Each animation frame also rewrites value, so the number shown counts
 * along with the arc.
 */
package monster.cloud.guitarphotoeditor.view.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import utils.ProgressUtils;

import monster.cloud.guitarphotoeditor.R;

public class CircleProgress extends View {

    /**
     * 渐变进度条背景色
     * gradient paint color
     */
    private int[] gradientColors = new int[]{Color.parseColor("#DDEF75"),Color.parseColor("#DDEF75"),Color.parseColor("#DDEF75")};


    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private Context context;
    /**
     * 当前进度
     * current progress
     */
    public float value;
    /**
     * 最大进度
     * max progress
     */
    public float maxValue;
    /**
     * Degrees the canvas is rotated before the arcs are drawn; default 270. Android measures
     * angles clockwise from three o'clock, so 270 puts the start at the top.
     */
    private float startAngle;
    /**
     * Degrees the full gauge spans; default 360, a complete ring.
     */
    private float sweepAngle;
    /**
     * Animation length in milliseconds used by setValue; default 1000.
     */
    private long animTime;

    /**
     * 进度显示精度
     * Decimal Precision
     */
    private int precision;

    /**
     * 是否抗锯齿
     * Whether anti-aliasing
     */
    private boolean antiAlias;

    /**
     * 当前进度百分比
     * current progress percentage
     */
    public float animatedProgress;

    /**
     * 进度条默认宽度
     * default progress width
     */
    private float gradientStrokeWidth;

    /**
     * 进度条背景色
     * progress background color
     */
    private int backgroundColor;

    /**
     * 进度条背景宽度
     * progress background width
     */
    private float backgroundStrokeWidth;

    /**
     * 可用控件默认宽度
     * available control default width
     */
    private int defaultSize;

    /**
     * 可用圆半径
     * available circle's radius
     */
    private float radius;

    /**
     * 中间文字与圆形半径的比例
     * textHeight / radius = textOffsetRatio
     */
    private float textOffsetRatio;

    /**
     * 中心位置坐标
     * center position
     */
    private Point center;

    /**
     * 动画
     * animation
     */
    private ValueAnimator animator;

    /**
     * bounds of the arcs
     */
    private RectF arcRect;

    /**
     * 进度条默认画笔
     * default paint
     */
    private Paint backgroundPaint;

    /**
     * 进度条渐变画笔
     * gradient paint
     */
    private Paint gradientPaint;

    /**
     * 绘制文本内容
     * Text paint
     */
    private TextPaint hintPaint;
    /**
     * Paint for the unit text, drawn below the centre.
     */
    private TextPaint unitPaint;
    /**
     * Paint for the value text at the centre, bold and white.
     */
    private TextPaint valuePaint;

    /**
     * 文本内容
     * text content
     */
    private CharSequence hint;
    private CharSequence unit;

    /**
     * 文本颜色
     * text color
     */
    private int hintColor;
    private int unitColor;

    /**
     * 文本大小
     * text size
     */
    private float hintTextSize;
    private float unitTextSize;
    private float valueTextSize;

    /**
     * Text baselines, computed in onSizeChanged from the centre and radius.
     */
    private float hintY;
    private float unitY;
    private float valueY;
    /**
     * Format string built from precision and used to print value.
     */
    private String format;

    /**
     * Draws in a canvas rotated by startAngle around the centre, so angle 0 of both arcs sits at
     * startAngle. With sweepAngle 360 and animatedProgress 0.25, the progress arc runs from 2° to
     * 92°, and the background arc starts at 90° and sweeps 272°, to 362°. The progress arc is
     * drawn second, so it paints over the 2° where the two arcs overlap.
     */
    private void drawArcs(Canvas canvas) {
        canvas.save();
        // sweep of the progress arc
        float currentStartAngle = sweepAngle * animatedProgress;

        // rotate to the start angle
        canvas.rotate(startAngle, center.x, center.y);
        //draw the background of progress
        canvas.drawArc(arcRect, currentStartAngle, sweepAngle - currentStartAngle + 2, false, backgroundPaint);
        //draw the progress of progress
        canvas.drawArc(arcRect, 2, currentStartAngle, false, gradientPaint);
        // Undoes the rotation, so later drawing on this canvas is not turned.
        canvas.restore();
    }

    private void drawTexts(Canvas canvas) {
        // value is the animated value, so during an animation this prints intermediate numbers.
        canvas.drawText(String.format(format, value), center.x, valueY, valuePaint);
        // Hint and unit are optional; a null one is simply not drawn.
        if (null != hint) {
            canvas.drawText(hint.toString(), center.x, hintY, hintPaint);
        }
        if (null != unit) {
            canvas.drawText(unit.toString(), center.x, unitY, unitPaint);
        }
    }

    /**
     * get the offset of the text
     * in order to text are centered
     * @param paint The paint used
     */
    private float getTextOffset(Paint paint) {
        // Half the text height is added to a y coordinate, so the text sits vertically centred on
        // that point instead of resting on it.
        return ProgressUtils.getTextHeight(paint)/ 2.0F;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // 150 dp converted to pixels, passed to onMeasure as the fallback size.
        defaultSize = ProgressUtils.dp2px(context, 150.0F);

        animator = new ValueAnimator();
        arcRect = new RectF();
        center = new Point();

        // Attributes are read first because the paints use their sizes and colours. setValue comes
        // last because it needs maxValue and animTime. With the defaults, it animates the gauge
        // from 0 to 0.5 over 1000 ms.
        readAttributes(attrs);
        initPaints();
        setValue(this.value);
    }

    /**
     * 获取可定制的属性
     * Get the customizable properties
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        antiAlias = ta.getBoolean(R.styleable.CircleProgress_antiAlias, true);

        hint = ta.getString(R.styleable.CircleProgress_hint);
        hintColor = ta.getColor(R.styleable.CircleProgress_hintColor, Color.BLACK);
        hintTextSize = ta.getDimension(R.styleable.CircleProgress_hintSize, 15.0F);

        // Defaults of 50 and 100 give a half-full gauge when the layout sets neither.
        value = ta.getFloat(R.styleable.CircleProgress_value, 50f);
        maxValue = ta.getFloat(R.styleable.CircleProgress_maxValue, 100f);
        precision = ta.getInt(R.styleable.CircleProgress_precision, 0);
        // setPrecision rebuilds this the same way.
        format = ProgressUtils.getPrecisionFormat(precision);

        // the value text colour is read but the value is always drawn in white
        ta.getColor(R.styleable.CircleProgress_valueColor, Color.BLACK);
        valueTextSize = ta.getDimension(R.styleable.CircleProgress_valueSize, 15.0F);

        unit = ta.getString(R.styleable.CircleProgress_unit);
        unitColor = ta.getColor(R.styleable.CircleProgress_unitColor, Color.BLACK);
        unitTextSize = ta.getDimension(R.styleable.CircleProgress_unitSize, 30.0F);

        gradientStrokeWidth = ta.getDimension(R.styleable.CircleProgress_arcWidth, 15.0F);

        startAngle   = ta.getFloat(R.styleable.CircleProgress_startAngle, 270);
        sweepAngle = ta.getFloat(R.styleable.CircleProgress_sweepAngle, 360);
        // The background arc colour is fixed and not read from an attribute.
        backgroundColor = Color.parseColor("#EDF2FC");
        backgroundStrokeWidth = ta.getDimension(R.styleable.CircleProgress_bgArcWidth, 15.0F);

        // Fraction of the radius between the centre and the hint and unit baselines. With radius
        // 135 and the default 0.33, the offset is about 44.6 px.
        textOffsetRatio = ta.getFloat(R.styleable.CircleProgress_textOffsetPercentInRadius, 0.33f);

        animTime = ta.getInt(R.styleable.CircleProgress_animTime, 1000);

        // An id of 0 means no arcColors attribute was given, so the field's default colours stay.
        int gradientColor = ta.getResourceId(R.styleable.CircleProgress_arcColors, 0);

        if(0 != gradientColor){
            try{
                int[] gradientColors = getResources().getIntArray(gradientColor);
                // When the array comes back empty, the id is read as a single colour instead.
                if (gradientColors.length == 0) {
                    int color = getResources().getColor(gradientColor);
                    this.gradientColors = new int[] {color, color};
                } else if (gradientColors.length == 1) {
                    // A single colour is doubled, because SweepGradient needs at least two
                    // colours.
                    this.gradientColors = new int[] {gradientColors[0], gradientColors[0]};
                } else {
                    this.gradientColors = gradientColors;
                }
            } catch (Resources.NotFoundException e){
                // A missing resource still makes construction fail with NotFoundException.
                throw new Resources.NotFoundException("the give resource not found.");
            }
        }

        // Recycled only after the last attribute has been read.
        ta.recycle();
    }

    /**
     * set and init all of paints.
     *
     */
    private void initPaints() {
        hintPaint = new TextPaint();
        hintPaint.setAntiAlias(antiAlias);
        hintPaint.setTextSize(hintTextSize);
        hintPaint.setColor(hintColor);
        hintPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(antiAlias);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(getResources().getColor(R.color.colorWhite));
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);



        unitPaint = new TextPaint();
        unitPaint.setAntiAlias(antiAlias);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(unitColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        // No colour is set here; the gradient shader is attached in updateShader once the centre
        // is known.
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(antiAlias);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeWidth(gradientStrokeWidth);
        // Round caps extend each end of the arc by half the stroke width.
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(antiAlias);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * control the animation.
     *
     * @param fromProgress start progress
     * @param toProgress end progress
     * @param animTime duration of the animation
     *
     */
    private void animateValue(float fromProgress, float toProgress, long animTime) {
        // A new animator is made on each call and starts from the current animatedProgress, so a
        // new value continues from where the arc is now.
        animator = ValueAnimator.ofFloat(fromProgress, toProgress);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Progress and displayed value move together. For example, a frame at 0.3 with
                // maxValue 100 sets value to 30, and invalidate redraws the view.
                animatedProgress = (Float) valueAnimator.getAnimatedValue();
                value = animatedProgress * maxValue;
                invalidate();
            }
        });
        animator.start();
    }

    private void updateShader() {
        // With null positions, the colours are spread evenly around the circle. The shader turns
        // with the canvas rotation in drawArcs, so the gradient begins at startAngle. Before the
        // first size change the centre is (0, 0).
        Shader shader = new SweepGradient(center.x, center.y, gradientColors, null);
        gradientPaint.setShader(shader);
    }

    public long getAnimTime() {
        return animTime;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public CharSequence getHint() {
        return hint;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * return the current decimal precision.
     * @return The number of decimal places reserved
     */
    public int getPrecision() {
        return precision;
    }

    public CharSequence getUnit() {
        return unit;
    }

    public float getValue() {
        return value;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops animation frames from invalidating a view that is no longer attached.
        animator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Texts are drawn first, so the arcs are painted over them wherever they overlap.
        drawTexts(canvas);
        drawArcs(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each dimension is measured from its spec, with defaultSize passed as the fallback.
        int width  = ProgressUtils.measure(widthMeasureSpec,  defaultSize);
        int height = ProgressUtils.measure(heightMeasureSpec, defaultSize);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float maxStrokeWidth = Math.max(gradientStrokeWidth, backgroundStrokeWidth);
        // The radius is the smaller padded side, minus twice the thicker stroke, halved in integer
        // arithmetic. Example: w 400, h 300, no padding, stroke 15 gives (300 - 30) / 2 = 135.
        radius = (Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) - ((int)maxStrokeWidth)*2)/2;
        center.x = w / 2;
        center.y = h / 2;

        // The arc path sits half a stroke outside the radius, so the stroke's outer edge reaches
        // radius plus one full stroke. In the example, the path is at 142.5 and the outer edge at
        // 150, exactly half the height.
        float offsetOfStroke = maxStrokeWidth / 2f;
        arcRect.left = (center.x -radius - offsetOfStroke);
        arcRect.top = (center.y -radius - offsetOfStroke);
        arcRect.right = (center.x + radius + offsetOfStroke);
        arcRect.bottom = (center.y + radius + offsetOfStroke);

        // The value sits on the centre, the hint radius * textOffsetRatio above it and the unit
        // the same distance below, each shifted to centre its text.
        valueY = center.y + getTextOffset(valuePaint);
        hintY = center.y - radius * textOffsetRatio + getTextOffset(hintPaint);
        unitY = center.y + radius * textOffsetRatio + getTextOffset(unitPaint);

        // The shader depends on the centre, so it is rebuilt whenever the size changes.
        updateShader();
    }

    /**
     * Specify the animation time.
     *
     * @param animTime Animation time
     */
    public void setAnimTime(long animTime) {
        this.animTime = animTime;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        // The shader is rebuilt at once, using the centre from the last size change.
        updateShader();
    }

    /**
     * @param hint Text shown above the value.
     */
    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setMaxValue(float maxValue) {
        // Only stored. The next setValue uses it, and any running animation uses it on its next
        // frame.
        this.maxValue = maxValue;
    }

    /**
     * Set the decimal display precision.
     *
     * @param precision number of decimal places
     */
    public void setPrecision(int precision) {
        this.precision = precision;
        // The new format is used from the next draw.
        this.format = ProgressUtils.getPrecisionFormat(precision);
    }

    /**
     * The unit of display content in the middle of the control, such as "point", "kg".
     *
     * @param unit unit
     */
    public void setUnit(CharSequence unit) {
        this.unit = unit;
    }

    /**
     * @param value Current progress
     */
    public void setValue(float value) {
        // Only values above the maximum are clamped. Example: with maxValue 100, setValue(150)
        // animates to 1.0 and setValue(25) animates to 0.25.
        if(value > maxValue) value = maxValue;
        float progress = value / maxValue;
        animateValue(animatedProgress, progress, animTime);
    }

}
