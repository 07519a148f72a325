// Stand-in for com.jess.ui.TwoWayGridView, which no Maven repository serves: a small horizontal
// grid. It lays the adapter's views out in rows of rowHeight and columns of columnWidth, filling
// each column top to bottom, and scrolls sideways. It has only the members the app calls.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayGridView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int columnWidth;
    private int rowHeight;
    private int verticalSpacing;
    private int horizontalSpacing;
    // Position to bring into view at the next layout, or -1.
    private int pendingSelection = -1;
    private boolean dataChanged;
    private int cellWidth;
    private int cellHeight;
    private int rows = 1;
    private int contentWidth;

    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        // This always returns null, whereas the library's grid, like Android's GridView, returns
        // the view at the selected position.
        return null;
    }

    /** Scrolls so that the cell at position is in view; a position outside the adapter is ignored. */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        pendingSelection = position;
        requestLayout();
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        requestLayout();
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    // Asks the adapter for every view again (handing the old one back for reuse) and measures the cells.
    private void fillChildren() {
        // Every adapter position gets a child view and all of them are kept. The library's grid,
        // like Android's GridView, creates only the visible cells and recycles the rest.
        int count = getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
        }
        int count = getChildCount();
        // Without a set column width or row height, a cell takes the largest natural size of the views.
        int widest = 0;
        int tallest = 0;
        for (int i = 0; i < count && (columnWidth <= 0 || rowHeight <= 0); i++) {
            View child = getChildAt(i);
            child.measure(columnWidth > 0 ? MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    rowHeight > 0 ? MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            widest = Math.max(widest, child.getMeasuredWidth());
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        cellWidth = columnWidth > 0 ? columnWidth : widest;
        cellHeight = rowHeight > 0 ? rowHeight : tallest;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        if (heightMode != MeasureSpec.EXACTLY) {
            int oneRow = verticalPadding + cellHeight;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, oneRow) : oneRow;
        }
        rows = Math.max(1, (height - verticalPadding + verticalSpacing) / Math.max(1, cellHeight + verticalSpacing));
        int columns = (count + rows - 1) / rows;
        contentWidth = columns == 0 ? 0 : columns * cellWidth + (columns - 1) * horizontalSpacing;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = contentWidth + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, height);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            // Data changed after the last measure; measure the new views with the current size.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int x = getPaddingLeft() + (i / rows) * (cellWidth + horizontalSpacing);
            int y = getPaddingTop() + (i % rows) * (cellHeight + verticalSpacing);
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
        if (pendingSelection >= 0 && pendingSelection < count) {
            int x = (pendingSelection / rows) * (cellWidth + horizontalSpacing);
            int visible = getVisibleWidth();
            if (x < getScrollX()) {
                scrollTo(x, 0);
            } else if (x + cellWidth > getScrollX() + visible) {
                scrollTo(x + cellWidth - visible, 0);
            }
            pendingSelection = -1;
        }
        // The content may have shrunk: keep the scroll position inside it.
        scrollTo(getScrollX(), 0);
    }

    private int getVisibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getMaxScrollX() {
        return Math.max(0, contentWidth - getVisibleWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    // A sideways drag is taken from the cells (which handle their own clicks) and scrolls the grid.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop && getMaxScrollX() > 0) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A drag scrolls only by the finger's movement, and scrolling stops on
                    // release, with no fling as in the library's grid.
                    scrollBy((int) (lastX - event.getX()), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
