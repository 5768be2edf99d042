/* Stand-in for the maker's in.jaldalix.timelineview library (not available): the vertical marker
 * and connecting line drawn beside each timeline row. */
package in.jaldalix.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a marker in the middle of the row and a vertical line joining it to the rows above and
 * below. The first row has no line above, the last none below, and a lone row none at all, so
 * the rows together form one line from the first marker to the last.
 */
public class TimelineView extends View {

    /** A row in the middle of the list: line above and below. */
    private static final int NORMAL = 0;
    /** The first row: line below only. */
    private static final int START = 1;
    /** The last row: line above only. */
    private static final int END = 2;
    /** The only row: no line. */
    private static final int ONLY_ONE = 3;

    private final int mMarkerSize;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mMarker;
    private boolean mDrawLineAbove = true;
    private boolean mDrawLineBelow = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mMarkerSize = Math.round(20 * density);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * density);
    }

    /**
     * The line type of the row at position in a list of totalSize rows; adapters return it as
     * the view type and hand it to initLine.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLY_ONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    /**
     * Sets which line ends this row draws, from a type given by getTimeLineViewType.
     */
    public void initLine(int viewType) {
        mDrawLineAbove = viewType == NORMAL || viewType == END;
        mDrawLineBelow = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    /**
     * Sets the marker tinted with color. The drawable is mutated first so the tint does not
     * reach other users of the same resource.
     */
    public void setMarker(Drawable marker, int color) {
        marker.mutate().setTint(color);
        setMarker(marker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(mMarkerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMarkerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int top = centerY - mMarkerSize / 2;
        int bottom = top + mMarkerSize;
        // The lines run to the view's own edges so that they meet the neighbouring rows' lines.
        if (mDrawLineAbove) {
            canvas.drawLine(centerX, 0, centerX, top, mLinePaint);
        }
        if (mDrawLineBelow) {
            canvas.drawLine(centerX, bottom, centerX, getHeight(), mLinePaint);
        }
        if (mMarker != null) {
            mMarker.setBounds(centerX - mMarkerSize / 2, top, centerX - mMarkerSize / 2 + mMarkerSize, bottom);
            mMarker.draw(canvas);
        }
    }
}
