/*
 * Holds one ad offer shown on the sonar screen: its compass angle, label, bitmap and fade paint,
 * plus a screen position and touch bounds worked out from the visible window. updatePosition
 * recomputes the position each time the target falls inside that window.
 */
package com.ixtelix.ui.sonar;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.AppGridLayout;

import java.util.Random;

public class SonarTarget {

    private final int size;
    private AdItem offer;
    private Bitmap bitmap;
    private int stars;
    private int spreadFactor;
    private Paint paint = new Paint();
    private Rect bounds;

    private float left;
    private float top;
    private float topOffset;
    private String label;
    private float angle;

    public SonarTarget(AdItem offer, String label, int stars, int spreadFactor, int size, int angle) {
        this.offer = offer;
        this.label = label;
        final float offerStars = offer.getRating();
        // The rating is truncated to an int; without a positive rating, the count is a random 4 or
        // 5.
        this.stars = offerStars > 0f ? (int) offerStars : (new Random().nextInt(2) + 4);
        this.spreadFactor = spreadFactor;
        this.size = size;
        this.angle = angle;
    }

    private void updateBounds() {
        // The bounds form a square twice size on each side, starting half a size above and to the
        // left of the position.
        bounds = new Rect((int) (left - size / 2),
                (int) (top - size / 2),
                (int) (left + size * 1.5f),
                (int) (top + size * 1.5f));
    }

    public AdItem getOffer() {
        return offer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLabel() {
        return label;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void updatePosition(float azimuth) {
        final float referenceParallelAngle = 30;
        // Degrees from the window's start, wrapping past 360. Example: start 340 and angle 20 give
        // 40.
        float azimuthDeltaX = angle >= azimuth ? angle - azimuth : 360 - azimuth + angle;
        // The 60-degree window spans the content width, so 30 degrees lands at the middle.
        left = AppGridLayout.getContentWidth() / 60f * azimuthDeltaX;
        final float absDeltaAngle = azimuthDeltaX < referenceParallelAngle ? referenceParallelAngle - azimuthDeltaX : azimuthDeltaX - referenceParallelAngle;
        // Targets sit lower toward the window's edges. Each degree away from the centre adds a
        // thirtieth of screenHeight / 7.8, so a target at the edge is screenHeight / 7.8 below
        // topOffset.
        top = topOffset + (absDeltaAngle * (AppGridLayout.getScreenHeight() / 7.8f / referenceParallelAngle));
        updateBounds();
    }

    public Paint getPaint() {
        return paint;
    }

    public void updateSpread(int width, int height) {
        // topOffset starts at 0, so this must run before updatePosition for the offset to apply.
        this.topOffset = 0.06f * spreadFactor + OfferLoader.spreadOffset(spreadFactor * 0.7f, width, height);
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getAngle() {
        return angle;
    }
}
