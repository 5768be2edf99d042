/* Stand-in for the maker's in.jaldalix.indicator library (not available): a row of dots, one per
 * ViewPager page, with the current page's dot filled. */
package in.jaldalix.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws a dot for each page of a ViewPager and a filled dot on the current page. With snap on the
 * filled dot jumps when a page is selected; with snap off it slides along while the pager scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final float mRadius;
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private boolean mSnap;
    private float mPosition;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPagePaint.setColor(Color.LTGRAY);
        mFillPaint.setColor(Color.DKGRAY);
    }

    /**
     * Follows pager's pages. The listener is added, not set, so the pager's other listeners
     * keep working.
     */
    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        mViewPager.addOnPageChangeListener(this);
        mPosition = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mSnap) {
            mPosition = position + positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSnap) {
            mPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are spaced one diameter apart: count dots of 2r plus (count - 1) gaps of 2r.
        int count = getPageCount();
        int width = Math.round(Math.max(0, count * 4 * mRadius - 2 * mRadius));
        int height = Math.round(2 * mRadius);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 4 * mRadius;
        float rowWidth = count * step - 2 * mRadius;
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, centerY, mRadius, mPagePaint);
        }
        canvas.drawCircle(startX + mPosition * step, centerY, mRadius, mFillPaint);
    }
}
