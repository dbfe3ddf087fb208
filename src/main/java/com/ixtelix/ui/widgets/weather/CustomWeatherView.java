/*
 * Shows a weather icon above a temperature string and reveals them with a frame-by-frame
 * animation. setWeather loads both and posts frameTask after a delay. frameTask invalidates the
 * view, and each onDraw runs one step of drawAnimation, which reposts frameTask to get the next
 * frame. The steps run in order: a growing, fading circle, then layout, then the text sliding in,
 * then the icon sliding in, then a still final frame that turns on legacyMode for all later draws.
 */
package com.ixtelix.ui.widgets.weather;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;

public class CustomWeatherView extends ImageView {
	
	private Handler handler;
	private Runnable frameTask;
	
	private Paint textPaint;
	private Paint circlePaint;
	private Bitmap icon;
	
	private String text;
	
	/**
	 * Static, so all instances share it. It is set in init below API 17, and also by any instance
	 * that finishes its animation; after that, every instance draws the static layout in onDraw.
	 */
	private static boolean legacyMode;
	private int padding;
	
	private float radius;
	private float maxRadius;
	private float radiusStep;
	private float textLeft;
	private float iconLeft;
	/**
	 * Static and reset to 4dp, in pixels, by each init; it is the icon's top offset for every
	 * instance.
	 */
	private static int iconTop = 0;
	private float iconSlide;
	private float textSlide;
	private float iconStep;
	private float textStep;
	/**
	 * Animation state: -2 idle, -1 circle, 0 layout, 1 text slide, 2 icon slide, 3 done.
	 */
	private int animStep;
	
	private Rect textBounds;
	
	public CustomWeatherView(Context context) {
		super(context);
		init();
	}
	
	public CustomWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context
				.getTheme()
				.obtainStyledAttributes(
						attrs,
						R.styleable.CustomWeatherView,
						0, 0);
		try {
			// Styleable index 0 holds a padding in dp, converted to pixels here. Only this
			// constructor reads it, so the other constructors leave padding at 0.
			padding = (int) (a.getInteger(0, 0)*getResources().getDisplayMetrics().density);
		} finally {
			a.recycle();
		}
		init();
	}
	
	public CustomWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomWeatherView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		iconTop = LauncherUtils.dpToPx(4);
		if(Build.VERSION.SDK_INT <= 16) {
			legacyMode = true;
		}
		
		handler = new Handler();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String textColor = "#ffffff";
		textPaint.setColor(Color.parseColor(textColor));
		
		circlePaint = new Paint(textPaint);
		
		textBounds = new Rect();
		
		frameTask = new Runnable() {
			
			@Override
			public void run() {
				// Only the first run moves the state out of idle; later runs just redraw the
				// current step.
				if(animStep < -1) animStep = -1;
				invalidate();
			}
		};
		
		text = "";
		animStep = -2;
		radius = -10f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(!legacyMode) {
			drawAnimation(canvas);
		} else {
			int textSize = canvas.getHeight()/4;
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			textLeft = canvas.getWidth()/2-textBounds.width()/2;
			
			canvas.drawText(text, textLeft, canvas.getHeight()-textBounds.height()/2, textPaint);
			
			if(icon != null) {
				iconLeft = canvas.getWidth()/2-icon.getWidth()/2;
				canvas.drawBitmap(icon, iconLeft, iconTop, null);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Account for padding
		int xpad = padding;
		// Store dimensions
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
	  
		// Forces a square of the shorter side minus the padding; for example, a 300x200 spec with
		// 20px padding measures 180x180.
		int shorterSide = width <= height ? width : height;
		int size = shorterSide-xpad;
		setMeasuredDimension(size, size);
	}
	
	private void drawAnimation(Canvas canvas) {
		if(animStep == -1) {
			// radius starts at -10, so the first circle frame sizes the circle: on a 200px-wide
			// canvas, maxRadius is 100 and radiusStep is about 6.67.
			if(radius < 0) {
				maxRadius = canvas.getWidth()/2;
				radiusStep = maxRadius/15f;
				radius = 0f;
			}
			
			canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, radius, circlePaint);
			radius += radiusStep;
			
			// Alpha falls as the circle grows (radius 50 of 100 gives 128) and takes effect on the
			// next frame. The step ends once radius passes maxRadius minus two steps, about 86.7
			// here, then waits 100 ms before layout.
			circlePaint.setAlpha(255-(int) (radius*255/maxRadius));
			if(radius > maxRadius - 2*radiusStep) {
				animStep = 0;
				handler.postDelayed(frameTask, 100);
			} else {
				handler.postDelayed(frameTask, 1);
			}
		} else if(animStep == 0) {
			if(icon != null) {
				iconLeft = canvas.getWidth()/2-icon.getWidth()/2;
			}
			int textSize = canvas.getHeight()/4;
			textPaint.setTextSize(textSize);
			
			// With empty text, this step returns before advancing, so no further frame is posted.
			if(text == null || text.isEmpty()) return;
			
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			textLeft = canvas.getWidth()/2-textBounds.width()/2;
			
			// Both slides start at a third of the text width, using integer division, and shrink
			// over ten steps: 90px of text gives a 30px slide in steps of 3.
			iconSlide = textBounds.width()/3;
			textSlide = textBounds.width()/3;
			textStep = textSlide/10f;
			iconStep = iconSlide/10f;
			
			animStep = 1;
			handler.postDelayed(frameTask, 1);
		} else if (animStep == 1) {
			if(text == null || text.isEmpty()) return;
			canvas.drawText(text, textLeft-textSlide, canvas.getHeight()-textBounds.height()/2, textPaint);
			
			if(textSlide > 0f) {
				textSlide -= textStep;
				handler.postDelayed(frameTask, 1);
			} else {
				animStep = 2;
				handler.postDelayed(frameTask, 1);
			}
			
		} else if (animStep == 2) {
			// The text stays at its final position while the icon slides in from the left; with no
			// icon, this step draws nothing and posts no further frame.
			if(icon == null) return;
			if(text != null && !text.isEmpty()) {
				canvas.drawText(text, textLeft, canvas.getHeight()-textBounds.height()/2, textPaint);
			}
			
			canvas.drawBitmap(icon, iconLeft-iconSlide, iconTop, null);

			if(iconSlide > 0f) {
				iconSlide -= iconStep;
			} else {
				animStep = 3;
			}

			handler.postDelayed(frameTask, 1);
		} else if (animStep == 3) {
			if (text != null && !text.isEmpty()) {
				canvas.drawText(text, textLeft, canvas.getHeight()
						- textBounds.height() / 2, textPaint);
			}
			if (icon != null) {
				canvas.drawBitmap(icon, iconLeft, iconTop, null);
			}
			legacyMode = true;
		}
	}
	
	public void setWeather(int iconName, String tempText, int delay) {
		// iconName is a drawable resource id; delay is the wait in milliseconds before the circle
		// step starts.
		icon = BitmapFactory.decodeResource(getResources(), iconName);
		text = tempText;
		Logger.debug("tempText: " + text);
		
		handler.postDelayed(frameTask, delay);
	}
	
	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = (int) (padding*getResources().getDisplayMetrics().density);
		invalidate();
		requestLayout();
	}
}
