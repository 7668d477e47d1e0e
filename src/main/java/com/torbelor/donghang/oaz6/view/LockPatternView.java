/*
 * Lets the user draw an unlock pattern on a 3×3 grid and reports it through OnPatternListener. A
 * touch down clears the old pattern and starts a new one. Each down or move adds the cell under
 * the finger once, and lifting the finger hands a copy of the cell list to onPatternComplete. The
 * host can then switch to the ERROR colour with setPattern and schedule a reset with
 * postClearPatternRunnable; a new touch also resets both.
 */
package com.torbelor.donghang.oaz6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码 3×3 九宫格
 */
public class LockPatternView extends View {

    private static final int COLOR_NORMAL = 0xFF3F8EF7;

    private static final int COLOR_ERROR = 0xFFF04848;

    /**
     * 一个格子,按行列比较
     */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell other = (Cell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // Rows and columns 0–2 give the distinct codes 0–8, e.g. row 1, column 2 gives 5,
            // which keeps hashCode consistent with equals.
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the colour depends on it: ERROR paints circles and lines red instead of blue.
     */
    private DisplayMode displayMode = DisplayMode.DEFAULT;

    private OnPatternListener listener;

    /**
     * True between a down and the following up or cancel; while it is set, onDraw adds a trailing
     * line from the last cell to the finger.
     */
    private boolean inProgress = false;

    /**
     * Last touch position, read by onDraw for the trailing line.
     */
    private float touchX, touchY;

    /**
     * Runs on the view's UI thread through postDelayed and resets both the cells and the display
     * mode.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            pattern.clear();
            displayMode = DisplayMode.DEFAULT;
            invalidate();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前图案的显示方式
     */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void postClearPatternRunnable(long delayMs) {
        // Removing first keeps only one reset pending, so a second call restarts the delay instead
        // of queueing a second reset.
        removeCallbacks(clearPatternRunnable);
        postDelayed(clearPatternRunnable, delayMs);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    private float centerX(int column) {
        return getWidth() / 3f * (column + 0.5f);
    }

    private float centerY(int row) {
        return getHeight() / 3f * (row + 0.5f);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 3f * 0.3f;
    }

    /**
     * 返回触点所在的格子,不在任何圆内时返回 null
     */
    private Cell hitCell(float x, float y) {
        // Example on a 300×300 view: x = 150 gives column 1 with centre 150, radius 30 and hit
        // radius 36, so a touch counts within 36 px of a dot's centre.
        int column = (int) (x / (getWidth() / 3f));
        int row = (int) (y / (getHeight() / 3f));
        // The cast truncates toward zero, so x = -20 would give column 0; the sign check rejects
        // such points, and column or row above 2 rejects points past the right or bottom edge.
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float hitRadius = radius() * 1.2f;
        return dx * dx + dy * dy <= hitRadius * hitRadius ? new Cell(row, column) : null;
    }

    private void addHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // A cell already in the pattern is skipped, so each cell appears at most once and passing
        // back over a dot changes nothing.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        // onPatternStart fires when the first cell is hit, which can come several moves after the
        // down if the touch began outside every circle.
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                displayMode = DisplayMode.DEFAULT;
                inProgress = true;
                addHit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addHit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    // A copy is passed so the listener keeps its list after the next touch clears
                    // this one; a gesture that hit no cell reports nothing.
                    listener.onPatternComplete(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel keeps the cells on screen but reports nothing to the listener.
                inProgress = false;
                break;
            default:
                break;
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_NORMAL);
        float r = radius();
        // The outline stroke is an eighth of the radius, and a selected cell also gets a filled
        // centre dot of a third of the radius.
        paint.setStrokeWidth(r / 8f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, r, paint);
                if (pattern.contains(new Cell(row, column))) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r / 3f, paint);
                }
            }
        }
        // Consecutive cells are joined in the order they were hit, so the drawn path follows the
        // finger's path.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
