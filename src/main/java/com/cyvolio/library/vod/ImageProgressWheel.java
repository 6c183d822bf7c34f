/*
 * The constructor reads sizes and colours once from styled attributes, with resource defaults,
 * into three Paint objects. The setters only change the model fields and call invalidate when a
 * value actually changes. onDraw works out the ring's geometry from the current size and padding
 * on every frame.
 */
package com.cyvolio.library.vod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolio.library.R;

/**
 * A progress ring: a full rim with a bar drawn clockwise from 12 o'clock over progress / max of
 * the circle, and an optional text in the middle. The maximum defaults to 360 (a wheel in degrees,
 * as the volume wheel is fed), and can be changed with setMaxProcess or the vodWheelMax attribute.
 * A disabled wheel is drawn faded.
 */
public class ImageProgressWheel extends View {
    /**
     * Comes from the vodWheelMax attribute or the vod_progress_wheel_max integer; setMaxProcess
     * only ever replaces it with a positive value, and onDraw divides by it.
     */
    private int mMax;
    private int mProgress = 0;
    private String mShowText = null;
    /**
     * The alpha of the configured rim colour, kept so that the disabled fade multiplies it instead
     * of overwriting it.
     */
    private int mRimAlpha = 255;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private final RectF mWheelBounds = new RectF();

    public ImageProgressWheel(Context context) {
        this(context, null);
    }

    public ImageProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes from the layout override the library's resource defaults; recycle must come
        // only after every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageProgressWheel, defStyle, 0);
        mMax = a.getInt(R.styleable.ImageProgressWheel_vodWheelMax,
                getResources().getInteger(R.integer.vod_progress_wheel_max));
        float barWidth = a.getDimension(R.styleable.ImageProgressWheel_vodWheelBarWidth,
                getResources().getDimension(R.dimen.vod_wheel_bar_width));
        int barColor = a.getColor(R.styleable.ImageProgressWheel_vodWheelBarColor,
                getResources().getColor(R.color.vod_wheel_bar));
        int rimColor = a.getColor(R.styleable.ImageProgressWheel_vodWheelRimColor,
                getResources().getColor(R.color.vod_wheel_rim));
        int textColor = a.getColor(R.styleable.ImageProgressWheel_vodWheelTextColor,
                getResources().getColor(R.color.vod_wheel_text));
        float textSize = a.getDimension(R.styleable.ImageProgressWheel_vodWheelTextSize,
                getResources().getDimension(R.dimen.vod_wheel_text_size));
        a.recycle();

        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(barWidth);
        mRimPaint.setColor(rimColor);
        mRimAlpha = Color.alpha(rimColor);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(barWidth);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(barColor);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** A maximum of 0 or less is ignored. The progress is clamped to the new maximum. */
    public void setMaxProcess(int max) {
        if (max > 0 && max != mMax) {
            mMax = max;
            // For example, progress 300 with a new maximum of 255 becomes 255.
            mProgress = Math.min(mProgress, mMax);
            invalidate();
        }
    }

    public int getMaxProcess() {
        return mMax;
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        // For example, with a maximum of 360, -5 becomes 0 and 400 becomes 360.
        progress = Math.max(0, Math.min(progress, mMax));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /** Text drawn in the middle of the ring; null or empty draws none. */
    public void setShowText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting null again does not redraw.
        if (!TextUtils.equals(text, mShowText)) {
            mShowText = text;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws because onDraw picks its alpha from isEnabled.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is used unless the parent gives an exact size; under an AT_MOST limit
        // the default is capped by that limit.
        int size = (int) (getResources().getDimension(R.dimen.vod_wheel_default_size));
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBarPaint.getStrokeWidth();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke is centred on its arc, so taking off one stroke width keeps the whole stroke
        // inside the content box; for example, 200×150 content with a 10 px bar gives a 140 px
        // circle.
        float diameter = Math.min(contentWidth, contentHeight) - stroke;
        // A view too small to hold the stroke draws nothing.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        mWheelBounds.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);

        int alpha = isEnabled() ? 255 : 96;
        // The fade scales the rim's own alpha; for example, a rim alpha of 128 on a disabled wheel
        // gives 96 * 128 / 255 = 48.
        mRimPaint.setAlpha(alpha * mRimAlpha / 255);
        canvas.drawArc(mWheelBounds, 0, 360, false, mRimPaint);
        if (mProgress > 0) {
            mBarPaint.setAlpha(alpha);
            // The sweep is the fraction of the maximum in degrees; for example, 128 of 255 sweeps
            // about 180.7 degrees.
            canvas.drawArc(mWheelBounds, -90, 360f * mProgress / mMax, false, mBarPaint);
        }
        if (!TextUtils.isEmpty(mShowText)) {
            mTextPaint.setAlpha(alpha);
            // Moving the baseline by half of ascent plus descent puts the text's middle on cy; for
            // example, ascent -30 and descent 8 place the baseline 11 px below the centre.
            float textY = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mShowText, cx, textY, mTextPaint);
        }
    }
}
