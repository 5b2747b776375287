/*
 * Draws a centred row of dots for a ViewPager's pages and fills the dot of the current page. When
 * the adapter has four or more pages, its first and last pages are wrap-around copies, so
 * getActualDataCount drops them and toLogicalPosition maps pager positions onto dot indexes. The
 * indicator registers itself as the pager's page-change listener, keeps the logical page in
 * currentPage for onDraw, and passes raw positions on to an optional listener of its own.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.sinaweather.util.StatusBarUtil;

public class EndlessCirclePageIndicator extends View implements PagerListener {

    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint   = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager      viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int            currentPage;
    private boolean        centered;
    private float          radius;
    private float          spacing;

    public EndlessCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // In the layout editor, setup stops here, so the paints keep their defaults and the radius
        // stays 0.
        if (isInEditMode()) {
            return;
        }

        centered = true;

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x80CACACA);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(0xFF141827);

        radius = StatusBarUtil.dpToPx(getContext(), 3.0f);
        // The gap is 2.4 times the radius. With a 3dp radius, a dot is 6dp wide, the gap is 7.2dp,
        // and one step is 13.2dp.
        spacing = radius * 2.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn without a pager and adapter, or, as checked next, when there is one
        // page or none.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        final int count = getActualDataCount();
        if (count <= 1) {
            return;
        }
        // When currentPage is past the dot count, for example after the adapter shrank, the pager
        // is sent to position 0 and drawing waits for the invalidate. With four or more pages,
        // position 0 is the wrap copy, so currentPage becomes the last dot.
        if (currentPage >= count) {
            setCurrentItem(0);
            return;
        }

        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        longSize = getWidth();
        longPaddingBefore = getPaddingLeft();
        longPaddingAfter = getPaddingRight();
        shortPaddingBefore = getPaddingTop();

        float diameter = 2 * radius;
        float stepSize = diameter + spacing;
        // Dots sit one radius below the top padding. Unless centring applies, they start one
        // radius after the left padding.
        float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            // Centres the row of dots between the paddings. For example, with no padding, width
            // 100px, step 10px and 3 dots: 50 - 10 = 40, so the dots sit at 40, 50 and 60.
            longOffset = longPaddingBefore + (longSize - longPaddingBefore - longPaddingAfter) / 2.0f;
            longOffset -= ((count - 1) * stepSize) / 2.0f;
        }

        float dX = longOffset;
        float dY = shortOffset;

        // Every dot is first drawn in the inactive colour, then the current dot is drawn over it
        // in the active colour.
        for (int iLoop = 0; iLoop < count; iLoop++) {
            dX = longOffset + (iLoop * stepSize);

            // Inactive dots are skipped when their paint is fully transparent.
            if (inactivePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, radius, inactivePaint);
            }
        }

        dX = longOffset + (currentPage * stepSize);
        canvas.drawCircle(dX, dY, radius, activePaint);
    }

    public void setViewPager(ViewPager view) {
        // The old pager's listener is cleared and this view takes over the new pager's single
        // listener slot.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);

        invalidate();
    }

    /**
     * item is a raw pager position. currentPage holds the mapped dot index.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }

        viewPager.setCurrentItem(item);
        currentPage = toLogicalPosition(item);

        invalidate();
    }

    @Override
    public final void onPageSelected(int position) {
        // The dot index is mapped, but pageListener receives the raw pager position.
        currentPage = toLogicalPosition(position);
        invalidate();

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortSize;
        int shortPaddingBefore;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        longSize = widthSize;
        longPaddingBefore = getPaddingLeft();
        longPaddingAfter = getPaddingRight();
        // When the width is not exact, it is sized to the adapter's full count, wrap copies
        // included. For example, with 3 pages, a 3px radius and 7.2px spacing: 18 + 14.4 + 1 =
        // 33.4, truncated to 33px, and capped at the given size under AT_MOST.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (viewPager != null && viewPager.getAdapter() != null) {
                final int count = viewPager.getAdapter().getCount();
                longSize = (int) (longPaddingBefore + longPaddingAfter + (count * 2 * radius) + (count - 1) * spacing + 1);
                if (widthMode == MeasureSpec.AT_MOST) {
                    longSize = Math.min(longSize, widthSize);
                }
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        shortSize = heightSize;
        shortPaddingBefore = getPaddingTop();
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height is the padding plus one diameter, plus 1 so the truncation to int does not
            // clip the dot.
            shortSize = (int) (shortPaddingBefore + getPaddingBottom() + (2 * radius) + 1);
            if (heightMode == MeasureSpec.AT_MOST) {
                shortSize = Math.min(shortSize, heightSize);
            }
        }

        setMeasuredDimension(longSize, shortSize);
    }

    // With 4 or more pages the first and last ones are wrap-around copies
    private int toLogicalPosition(int position) {
        if (viewPager.getAdapter() == null) {
            return position;
        }
        // With 5 pages, so 3 dots, position 0 maps to 2, 4 maps to 0, and 1 to 3 map to 0 to 2.
        if (viewPager.getAdapter().getCount() >= 4) {
            if (position == 0) {
                return getActualDataCount() - 1;
            } else if (position == viewPager.getAdapter().getCount() - 1) {
                return 0;
            } else {
                return position - 1;
            }
        } else {
            return position;
        }
    }

    int getActualDataCount() {
        if (viewPager.getAdapter() == null) {
            return 0;
        }
        // Four or more pages count as two fewer dots, so 5 pages give 3. Below four, every page is
        // a dot.
        if (viewPager.getAdapter().getCount() >= 4) {
            return viewPager.getAdapter().getCount() - 2;
        } else {
            return viewPager.getAdapter().getCount();
        }
    }
}
