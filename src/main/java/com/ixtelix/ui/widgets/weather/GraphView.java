/*
 * Plots two series, lows and highs, as dots joined by polylines across five equal-width columns,
 * scaling both to one shared value range. setData copies the arrays, finds the overall minimum and
 * maximum, creates fresh paths and invalidates. onDraw draws nothing until then and rebuilds both
 * paths on every pass.
 */
package com.ixtelix.ui.widgets.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;

public class GraphView extends ImageView{
	
	private Paint linePaint;
	private Paint lowPointPaint;
	private Paint highPointPaint;
	private Path lowPath;
	private Path highPath;
	
	private float minValue;
	private float range;
	
	private float[] lows;
	private float[] highs;
	
	public GraphView(Context context) {
		super(context);
		initPaints();
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float height = canvas.getHeight();
		float pointRadius = 7;
		// Keeps a 7px margin, the dot radius, at top and bottom, so minValue maps to height+7 and
		// the maximum maps to 7. For example, with a 114px canvas, min 10 and max 30, a value of
		// 20 lands at 107-50=57.
		height = height-pointRadius*2;
		float width = canvas.getWidth()/5;
		
		float lowY,highY,lowC,highC;
		float lowX,highX;
		if(lows != null) {
			for(int c=0; c<lows.length; c++) {	// Counter
				// Both branches compute value minus minValue, since |minValue| equals -minValue
				// when it is negative.
				if(minValue < 0) {
					lowY = height+pointRadius - (Math.abs(minValue)+lows[c])*height/range;
					highY = height+pointRadius  - (Math.abs(minValue)+highs[c])*height/range;
				} else {
					lowY = height + pointRadius - (lows[c]-minValue)*height/range;
					highY = height + pointRadius - (highs[c]-minValue)*height/range;
				}
				
				lowC = Math.round(lowY);
				highC = Math.round(highY);
				lowX = highX = width/2+c*width;
				canvas.drawPoint(lowX, lowC, lowPointPaint);
				canvas.drawPoint(highX, highC, highPointPaint);
				
				if(c == 0) {
					// Each draw rebuilds the paths from the first point.
					lowPath.reset();
					highPath.reset();
					lowPath.moveTo(lowX, lowC);
					highPath.moveTo(highX, highC);
				} else {
					lowPath.lineTo(lowX, lowC);
					highPath.lineTo(highX, highC);
				}
				
				// Drawing inside the loop paints each growing prefix of the lines; the last pass
				// leaves the full lines.
				canvas.drawPath(lowPath, linePaint);
				canvas.drawPath(highPath, linePaint);
			}
		}
	}
	
	public void setData(float[] lowValues, float[] highValues) {
		linePaint.setColor(Color.WHITE);
		lows = Arrays.copyOf(lowValues, lowValues.length);
		highs = Arrays.copyOf(highValues, highValues.length);
		// minValue comes only from lows and maxValue only from highs. highs must be at least as
		// long as lows, and an empty lows array throws on index 0.
		minValue = lows[0];
		float maxValue = highs[0];

		for(int c=0; c<lows.length; c++) {
			if(lows[c] < minValue) minValue = lows[c];
			if(highs[c] > maxValue) maxValue = highs[c];
		}
		
		range = maxValue-minValue;
		lowPath = new Path();
		highPath = new Path();
		invalidate();
	}
	
	private void initPaints() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(4);
		
		highPointPaint = new Paint(linePaint);
		highPointPaint.setColor(Color.WHITE);
		// A 14px round-capped stroke makes each drawn point a dot of radius 7, which matches
		// pointRadius in onDraw.
		highPointPaint.setStrokeWidth(14);
		
		lowPointPaint = new Paint(highPointPaint);
	}
}
