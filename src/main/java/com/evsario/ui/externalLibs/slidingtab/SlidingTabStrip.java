/*
 * Draws a custom four-tab header for a pager: a colored rectangle that slides and blends between
 * the child tabs' bounds, plus icon and label pairs whose selected versions follow the current
 * page. The owning layout pushes scroll state through onViewPagerPageChanged and sets indicator
 * colors through setCustomTabColorizer or setSelectedIndicatorColors. Each of these calls stores
 * the value and invalidates, and onDraw reads that shared state to paint. Drawing also toggles the
 * date_filter menu item of the HomeActivity instance, disabling it on the first two tabs and
 * enabling it on the last two. Icons and text are pre-sheared to counter the slanted canvas.
 */
package com.evsario.ui.externalLibs.slidingtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evsario.R;
import com.evsario.ui.activities.HomeActivity;

/**
 * A LinearLayout whose child tab views supply the left and right edges that bound the indicator
 * rectangle.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    /**
     * Zero dips gives zero pixels, so the bottom-border rect drawn at the end of onDraw has no
     * height.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    /**
     * Alpha combined with the theme foreground color to form the bottom border color; only the
     * theme color's RGB channels are kept.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = (byte) 0x26;

    private final int mBottomBorderThickness;
    private final Paint mBottomBorderPaint;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;
    private Paint unselectedTextPaint,selectedTextPaint;
    /**
     * Screen density factor, set in the one-argument constructor and reread in onDraw; it scales
     * icon sizes and the dp offsets used to place icons and labels.
     */
    private float density = 0;
    private final int mDefaultBottomBorderColor;

    /**
     * Page index reported by the pager; onDraw paints the indicator, icons and labels only for
     * values 0 to 3.
     */
    private int mSelectedPosition;
    /**
     * Fraction from 0 to 1 of the scroll from mSelectedPosition toward the next page; it drives
     * the indicator's edge interpolation and color blend.
     */
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private final SimpleTabColorizer mDefaultTabColorizer;
    /**
     * Unselected icons, decoded once in the one-argument constructor, then scaled and sheared;
     * onDraw draws them for every tab except the selected one, which gets a freshly decoded
     * selected icon.
     */
    private Bitmap activityIcon = null, chatIcon = null, reportsIcon = null, quizIcon = null;

    SlidingTabStrip(Context context) {
        // Delegates to the two-argument constructor for paints, colors and thicknesses, then loads
        // the four unselected icons, which only this constructor does.
        this(context, null);
        unselectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        activityIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_activity_icon);
        chatIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chat_tab_icon);
        reportsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_assignment_white_24dp);
        quizIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.quiz_unselected_icon);

        density = getResources().getDisplayMetrics().density;

        //icon skew
        Matrix matrix = new Matrix();
        // Shears x by half of y; combined with canvas.skew(-.5f, 0) in onDraw, x + 0.5y - 0.5y
        // cancels, so the icons appear upright inside the slanted strip.
        matrix.postSkew(.5f, 0);

        // Activity and chat icons are 20 by 20 dp, reports and quiz 25 by 20 dp; at density 1.5,
        // 20 dp rounds to 30 px and 25 dp to 38 px.
        activityIcon = Bitmap.createScaledBitmap(activityIcon, Math.round(20 * density), Math.round(20 * density), true);
        chatIcon = Bitmap.createScaledBitmap(chatIcon, Math.round(20 * density), Math.round(20 * density), true);
        reportsIcon = Bitmap.createScaledBitmap(reportsIcon, Math.round(25 * density), Math.round(20 * density), true);
        quizIcon = Bitmap.createScaledBitmap(quizIcon, Math.round(25 * density), Math.round(20 * density), true);

        // Applying the shear matrix widens each bitmap by about half its height so the slanted
        // pixels fit.
        activityIcon = Bitmap.createBitmap(activityIcon, 0, 0, activityIcon.getWidth(), activityIcon.getHeight(), matrix, true);
        chatIcon = Bitmap.createBitmap(chatIcon, 0, 0, chatIcon.getWidth(), chatIcon.getHeight(), matrix, true);
        reportsIcon = Bitmap.createBitmap(reportsIcon, 0, 0, reportsIcon.getWidth(), reportsIcon.getHeight(), matrix, true);
        quizIcon = Bitmap.createBitmap(quizIcon, 0, 0, quizIcon.getWidth(), quizIcon.getHeight(), matrix, true);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default when it has no background; clearing this flag makes
        // onDraw run so the indicator and labels are painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        unselectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final TypedValue outValue = new TypedValue();
        // With resolveRefs set to true, outValue.data ends up holding the theme's foreground color
        // value, which becomes the base of the border color.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        mDefaultBottomBorderColor = setColorAlpha(themeForegroundColor,
                DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);
        mDefaultTabColorizer = new SimpleTabColorizer();
        // The default colorizer starts with a single color, so every position maps to it until
        // setSelectedIndicatorColors replaces the array.
        mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);

        mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

        // 8 dp converted to pixels, for example 16 px at density 2.
        mSelectedIndicatorThickness = (int) (8 * density);
        mSelectedIndicatorPaint = new Paint();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * A non-null colorizer overrides the default one in onDraw; invalidate makes the new colors
     * appear on the next frame.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        mCustomTabColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        mCustomTabColorizer = null;
        // The varargs array reference is stored and indexed modulo its length, so one color serves
        // every tab and several colors cycle.
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * Stores the pager's current position and scroll fraction for onDraw, then requests a repaint.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // A custom colorizer takes precedence whenever one is set; otherwise the default colorizer
        // built in the constructor is used.
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;
        // Full-height colored block behind the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);
            // Blends only while part-way toward a tab that exists; on the last child there is no
            // next tab, so the indicator keeps the current bounds.
            if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // The argument order means an offset of 1 gives the next tab's color and an
                    // offset of 0 gives the current one.
                    color = blendColors(nextColor, color, mSelectionOffset);

                }
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Linear interpolation of the edges: current left 0, next left 200 and offset 0.25
                // give 0.25*200 + 0.75*0 = 50.
                left = (int) (mSelectionOffset * nextTitle.getLeft() +
                        (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() +
                        (1.0f - mSelectionOffset) * right);
            }


            mSelectedIndicatorPaint.setColor(color);

            // The shear stays in effect for everything drawn after it, including the bottom
            // border; lower rows shift left by half their y, which slants the indicator rectangle.
            canvas.skew(-.5f, 0);
            // A text shear of .5f counters the canvas shear for labels, as the icon matrix does
            // for bitmaps; the size of 23 is in pixels and does not scale with density.
            unselectedTextPaint.setTextSkewX(.5f);
            unselectedTextPaint.setTextSize(23);
            selectedTextPaint.setTextSkewX(.5f);
            selectedTextPaint.setTextSize(23);
            // Selected and unselected labels differ only in color; each branch below passes
            // selectedTextPaint to exactly one label.
            selectedTextPaint.setColor(Color.parseColor("#4EBEFF"));
            unselectedTextPaint.setColor(Color.parseColor("#757575"));

            // The branches repeat one layout and differ only in which icon is swapped for its
            // selected version, which label is highlighted, and the date_filter state; positions
            // above 3 draw no indicator, icons or labels.
            if (mSelectedPosition == 0) {
                // Widens the rectangle by 10 raw pixels on the left for the first tab, independent
                // of density.
                left  -= 10;
                canvas.drawRect(left, 0, right, height, mSelectedIndicatorPaint);

                density = getResources().getDisplayMetrics().density;

                //icon skew
                Matrix matrix = new Matrix();
                matrix.postSkew(.5f, 0);

                // On every draw of this tab, the selected icon is decoded, copied to a mutable
                // ARGB_8888 bitmap, scaled and sheared, mirroring what the constructor does to the
                // unselected icons.
                Bitmap _activityIcon = BitmapFactory.decodeResource(getResources(), R.drawable.chat_activity_selected);
                _activityIcon = _activityIcon.copy(Bitmap.Config.ARGB_8888, true);

                _activityIcon = Bitmap.createScaledBitmap(_activityIcon, Math.round(20 * density), Math.round(20 * density), true);

                _activityIcon = Bitmap.createBitmap(_activityIcon, 0, 0, _activityIcon.getWidth(), activityIcon.getHeight(), matrix, true);


                // HomeActivity.getInstance() and its myMenu are dereferenced without checks, so
                // drawing requires that activity to exist with its options menu built; the first
                // two tabs disable date_filter.
                HomeActivity.getInstance().myMenu.findItem(R.id.date_filter).setEnabled(false);
                // Each position is a width fraction plus a dp offset; at a width of 1080 and
                // density 3, the activity icon sits at x = 270 - 231 = 39 and y = 30, and its
                // label at x = 270 - 147 = 123.
                canvas.drawBitmap(_activityIcon, (getWidth() / 4) - (77 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(chatIcon, (getWidth() / 3) - (16 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(reportsIcon, (getWidth() / 2) + (5 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(quizIcon, ((getWidth() / 4) * 3) + (14 * density), 10*density, mSelectedIndicatorPaint);
                // Label baselines sit 4 dp below the vertical center, since drawText positions
                // text by its baseline rather than its top.
                canvas.drawText("Activity",(getWidth() / 4) - (49 * density),(getHeight() / 2) + (4*density), selectedTextPaint);
                canvas.drawText("Chat",(getWidth() / 3) + (16 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Reports",(getWidth() / 2) + (39 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Quiz",((getWidth() / 4) * 3) + (48 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
            }
            else if (mSelectedPosition == 1){
                canvas.drawRect(left, 0, right, height, mSelectedIndicatorPaint);

                // Same selected-icon steps as the first tab, with the chat icon at 20 by 20 dp.
                Bitmap _chatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.chat_tab_icon_selected);
                _chatIcon = _chatIcon.copy(Bitmap.Config.ARGB_8888, true);

                density = getResources().getDisplayMetrics().density;
                //icon skew
                Matrix matrix = new Matrix();
                matrix.postSkew(.5f, 0);

                _chatIcon = Bitmap.createScaledBitmap(_chatIcon, Math.round(20 * density), Math.round(20 * density), true);

                _chatIcon = Bitmap.createBitmap(_chatIcon, 0, 0, _chatIcon.getWidth(), _chatIcon.getHeight(), matrix, true);

                HomeActivity.getInstance().myMenu.findItem(R.id.date_filter).setEnabled(false);
                canvas.drawBitmap(activityIcon, (getWidth() / 4) - (77 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(_chatIcon, (getWidth() / 3) - (16 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(reportsIcon, (getWidth() / 2) + (5 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(quizIcon, ((getWidth() / 4) * 3) + (14 * density), 10*density, mSelectedIndicatorPaint);
                canvas.drawText("Activity",(getWidth() / 4) - (49 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Chat",(getWidth() / 3) + (16 * density),(getHeight() / 2) + (4*density), selectedTextPaint);
                canvas.drawText("Reports",(getWidth() / 2) + (39 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Quiz",((getWidth() / 4) * 3) + (48 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
            }
            else if (mSelectedPosition == 2) {
                canvas.drawRect(left, 0, right, height, mSelectedIndicatorPaint);

                Bitmap _reportsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_assignment_selected);
                _reportsIcon = _reportsIcon.copy(Bitmap.Config.ARGB_8888, true);

                density = getResources().getDisplayMetrics().density;
                //icon skew
                Matrix matrix = new Matrix();
                matrix.postSkew(.5f, 0);

                // The reports and quiz tabs enable date_filter, unlike the first two tabs.
                HomeActivity.getInstance().myMenu.findItem(R.id.date_filter).setEnabled(true);
                _reportsIcon = Bitmap.createScaledBitmap(_reportsIcon, Math.round(25 * density), Math.round(20 * density), true);

                _reportsIcon = Bitmap.createBitmap(_reportsIcon, 0, 0, _reportsIcon.getWidth(), _reportsIcon.getHeight(), matrix, true);

                canvas.drawBitmap(activityIcon, (getWidth() / 4) - (77 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(chatIcon, (getWidth() / 3) - (16 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(_reportsIcon, (getWidth() / 2) + (5 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(quizIcon, ((getWidth() / 4) * 3) + (14 * density), 10*density, mSelectedIndicatorPaint);
                canvas.drawText("Activity",(getWidth() / 4) - (49 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Chat",(getWidth() / 3) + (16 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Reports",(getWidth() / 2) + (39 * density),(getHeight() / 2) + (4*density), selectedTextPaint);
                canvas.drawText("Quiz",((getWidth() / 4) * 3) + (48 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
            }
            else if (mSelectedPosition == 3){
                // Extends the rectangle by 34 raw pixels on the right for the last tab,
                // independent of density.
                right  += 34;
                canvas.drawRect(left, 0, right, height, mSelectedIndicatorPaint);

                Bitmap _quizIcon = BitmapFactory.decodeResource(getResources(), R.drawable.quiz_selected_icon);
                _quizIcon = _quizIcon.copy(Bitmap.Config.ARGB_8888, true);

                density = getResources().getDisplayMetrics().density;
                //icon skew
                Matrix matrix = new Matrix();
                matrix.postSkew(.5f, 0);

                HomeActivity.getInstance().myMenu.findItem(R.id.date_filter).setEnabled(true);
                _quizIcon = Bitmap.createScaledBitmap(_quizIcon, Math.round(25 * density), Math.round(20 * density), true);

                _quizIcon = Bitmap.createBitmap(_quizIcon, 0, 0, _quizIcon.getWidth(), _quizIcon.getHeight(), matrix, true);

                canvas.drawBitmap(activityIcon, (getWidth() / 4) - (77 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(chatIcon, (getWidth() / 3) - (16 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(reportsIcon, (getWidth() / 2) + (5 * density),10*density, mSelectedIndicatorPaint);
                canvas.drawBitmap(_quizIcon, ((getWidth() / 4) * 3) + (14 * density), 10*density, mSelectedIndicatorPaint);
                canvas.drawText("Activity",(getWidth() / 4) - (49 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Chat",(getWidth() / 3) + (16 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Reports",(getWidth() / 2) + (39 * density),(getHeight() / 2) + (4*density), unselectedTextPaint);
                canvas.drawText("Quiz",((getWidth() / 4) * 3) + (48 * density),(getHeight() / 2) + (4*density), selectedTextPaint);
            }
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int setColorAlpha(int color, byte alpha) {
        // Keeps only red, green and blue from color; for example, alpha 0x26 with color 0xFF000000
        // yields 0x26000000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Per-channel weighted average, truncated to int: red 200 in color1 and 100 in color2 at
        // ratio 0.25 give 50 + 75 = 125; alpha is dropped, and Color.rgb returns an opaque color.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Default colorizer that cycles through a fixed color list by tab index.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps with modulo, so with two colors position 3 uses index 1; an empty array would
            // make the modulo divide by zero and throw.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }
    }
}
