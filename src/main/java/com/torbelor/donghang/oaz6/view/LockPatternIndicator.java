/*
 * Draws a 3×3 grid of dots as a small preview of a lock pattern. Dots whose cells appear in the
 * list given to setIndicator are filled and the rest are outlined. Cells are matched by row and
 * column through Cell.equals, so the order of the list does not matter.
 */
package com.torbelor.donghang.oaz6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码小预览:3×3 圆点,已选中的实心
 */
public class LockPatternIndicator extends View {

    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private static final int COLOR_SELECTED = 0xFF3F8EF7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Holds its own copy of the cells, so later changes to the caller's list do not show until
     * setIndicator is called again.
     */
    private final List<LockPatternView.Cell> indicator = new ArrayList<LockPatternView.Cell>();

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        indicator.clear();
        indicator.addAll(pattern);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        // Example: a 90×90 view gives 30 px cells, a dot radius of 9 and a stroke of 2.25.
        float r = Math.min(cellW, cellH) * 0.3f;
        paint.setStrokeWidth(r / 4f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = indicator.contains(new LockPatternView.Cell(row, column));
                paint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
                paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(cellW * (column + 0.5f), cellH * (row + 0.5f), r, paint);
            }
        }
    }
}
