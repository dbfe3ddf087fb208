package com.ixtelix.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.holders.AdViewHolder;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.ui.customviews.DonutProgress;

/**
 * Helper class for animating Views.
 */
public class ViewAnimations {

    /**
     * Creates an item animator of the given type.
     *
     * @param item          The item to be animated.
     * @param type          The type of animation.
     * @param listPosition  The position in the list of the item.
     */
    public static Animator createAnimator(
            View item, int type, int listPosition) {
        // Creating an animator sets the item's pivot point at once (except for swing), so the
        // view's pivot changes even if the animator never runs. Type 0 and any unknown type both
        // produce the shake.
        Animator animation;

        // Assign the animator view
        switch (type) {
            case 0:
                animation = createShakeAnimator(item, listPosition);
                break;
            case 1:
                animation = createPulseAnimator(item);
                break;
            case 2:
                animation = createSwingAnimator(item);
                break;
            case 3:
                animation = createRotateAnimator(item);
                break;
            default:
                animation = createShakeAnimator(item, listPosition);
                break;
        }
        return animation;
    }

    private static ObjectAnimator createRotateAnimator(View item) {
        ObjectAnimator animation = new ObjectAnimator();

        // Assign pivot point
        item.setPivotX(LauncherUtils.dpToPx(40));
        item.setPivotY(LauncherUtils.dpToPx(90));

        // Set properties for the animation
        animation.setPropertyName("rotation");
        animation.setRepeatMode(ObjectAnimator.REVERSE);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        // The range is asymmetric, -1 to 4 degrees, so the item leans mostly one way around a
        // pivot 40 dp in and 90 dp down.
        animation.setFloatValues(-1, 4);
        animation.setTarget(item);
        animation.setDuration(400);

        // Return animation object
        return animation;
    }

    /**
     * No pivot is set here, so the swing turns around whatever pivot the view already has, which
     * may be one left by an earlier rotate, pulse or shake animator.
     */
    private static AnimatorSet createSwingAnimator(View item) {
        // Create animation objects
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scale = new ObjectAnimator();
        ObjectAnimator rotation = new ObjectAnimator();

        // Setup item scale animations
        scale.setPropertyName("scaleX");
        scale.setRepeatMode(ObjectAnimator.REVERSE);
        scale.setRepeatCount(ObjectAnimator.INFINITE);
        scale.setFloatValues(1, 0.92f);
        scale.setTarget(item);

        // Setup item rotation animation
        rotation.setPropertyName("rotation");
        rotation.setRepeatMode(ObjectAnimator.REVERSE);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setFloatValues(0, -7.5f);
        rotation.setTarget(item);

        // Set the overall set to run both together
        set.playTogether(scale, rotation);
        // The set's duration overrides each child's, so both scale and rotation run 400 ms per
        // direction.
        set.setDuration(400);

        // Return the group animation
        return set;
    }

    private static AnimatorSet createPulseAnimator(View item) {
        // Create animation objects
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = new ObjectAnimator();
        ObjectAnimator scaleY = new ObjectAnimator();

        // Assign pivot point
        item.setPivotX(LauncherUtils.dpToPx(40));
        item.setPivotY(LauncherUtils.dpToPx(90));

        // Set values for horizontal scale
        scaleX.setPropertyName("scaleX");
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        // Width shrinks to 0.9 while height grows to 1.1, giving a squash-and-stretch pulse rather
        // than a uniform one.
        scaleX.setFloatValues(1, 0.9f);

        // Set values for vertical scale
        scaleY.setPropertyName("scaleY");
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setFloatValues(1, 1.1f);

        // Set the overall set to run both together and assign an animation
        // target and a duration
        set.playTogether(scaleX, scaleY);
        set.setDuration(400);
        // Setting the target on the set passes it to both child animators, which were built
        // without one.
        set.setTarget(item);

        // Return the group animation
        return set;
    }

    private static Animator createShakeAnimator(View item, int listPosition) {
        // Create rotation animation
        ObjectAnimator animation = new ObjectAnimator();
        animation.setRepeatMode(ObjectAnimator.REVERSE);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setPropertyName("rotation");
        animation.setTarget(item);

        // Set the rotation origin
        item.setPivotX(LauncherUtils.dpToPx(40));
        item.setPivotY(LauncherUtils.dpToPx(45));

        // Set the animation values and duration
        setShakeValues(animation, listPosition);
        // Each half-swing lasts 180 ms; with REVERSE and INFINITE repeat the item rocks back and
        // forth until cancelled.
        animation.setDuration(180);
        return animation;
    }

    /**
     * Resets the view to its original state.
     *
     * @param view The view to be reset.
     */
    public static void resetView(View view) {
        // Only layer type, rotation and scale are restored; pivot, translation and alpha stay as
        // last set. Running animators are not cancelled here, so a repeating one overwrites these
        // values on its next frame.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
    }

    /**
     * Create and return an AnimatorSet that animates a View through a
     * translation, scaling on the X and Y axes simultaneously along with the
     * specified duration.
     * <p/>
     *
     * @param view     The view to exercise the animation.
     * @param duration The duration in milliseconds of the entire set.
     * @param startDelay The delay in milliseconds before the set starts.
     * @param fromX    The initial coordinate of the translation on the X axis.
     * @param toX      The terminal coordinate of the translation on the X axis.
     * @param fromY    The initial coordinate of the translation on the Y axis.
     * @param toY      The terminal coordinate of the translation on the Y axis.
     * @param fromScale The initial value of the scaling.
     * @param toScale   The final value of the scaling.
     * @return An AnimatorSet which contains the described animations.
     */
    public static AnimatorSet
    playTranslationScale(
            View view, long duration, long startDelay,
            float fromX, float toX,
            float fromY, float toY,
            float fromScale, float toScale) {

        // Create animation for the X axis
        ObjectAnimator translateX = ObjectAnimator
                .ofFloat(view, "translationX", fromX, toX);

        // Create animation for the Y axis
        ObjectAnimator translateY = ObjectAnimator
                .ofFloat(view, "translationY", fromY, toY);

        // Create animation to scale the item both horizontally and vertically
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(view, "scaleX", fromScale, toScale);

        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(view, "scaleY", fromScale, toScale);

        // Create an animation set to contain all the animation previously
        // defined
        AnimatorSet set = new AnimatorSet();

        // Set translation animation to run in concert, add the duration and delay
        set.playTogether(translateX, translateY, scaleX, scaleY);
        // The set's duration replaces the durations of all four children.
        set.setDuration(duration);
        set.setStartDelay(startDelay);

        // Return the completed set
        return set;
    }

    /**
     * Create and return an AnimatorSet that animates a View through a
     * translation along with scaling on the X and Y axes simultaneously with the
     * specified duration.
     * <p/>
     *
     * @param view     The view to exercise the translation and scaling animation.
     * @param duration The duration in milliseconds of the entire set.
     * @param startDelay The delay of the animation before starting.
     * @param fromX    The target coordinate of the translation on the X axis.
     * @param fromY    The target coordinate of the translation on the Y axis.
     * @param scale The target uniform scale of the view on the X and Y axes.
     * @return An AnimatorSet which contains the described animations.
     */
    public static AnimatorSet playTranslationUniformScale(
            View view, long duration, long startDelay, float fromX, float fromY, float scale) {

        // Create animation to move the view to the given X coordinate
        ObjectAnimator translateX = ObjectAnimator
                .ofFloat(view, "translationX", fromX);

        // Create animation to move the view to the given Y coordinate
        ObjectAnimator translateY = ObjectAnimator
                .ofFloat(view, "translationY", fromY);

        // Create animation to scale the view to the given value
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(view, "scaleX", scale);

        // Each animator gets a single value, which is its end value; the start is read from the
        // view when the set starts, so fromX and fromY are destinations despite their names.
        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(view, "scaleY", scale);

        AnimatorSet set = new AnimatorSet();

        // Set translation animation to run in concert, add the duration and delay
        set.playTogether(translateX, translateY, scaleX, scaleY);
        set.setDuration(duration);
        set.setStartDelay(startDelay);

        // Return the completed set
        return set;
    }

    /**
     * Create and return an ObjectAnimator that exercises a View through a fade
     * effect with the given duration and with the specified delay off of the
     * start.
     * <p/>
     *
     * @param view     The view to be faded.
     * @param duration The duration in milliseconds for the ObjectAnimator to fade.
     * @param startDelay The delay in milliseconds relative to the start of animation.
     * @param fromAlpha The alpha of the view to start at. [0.0,1.0].
     * @param toAlpha The alpha of the view to finish at. [0.0,1.0].
     * @return An ObjectAnimator that has a predetermined configuration.
     */
    public static ObjectAnimator createFadeAnimator(
            View view, long duration, long startDelay,
            float fromAlpha, float toAlpha) {

        // Create animator
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(view, "alpha", fromAlpha, toAlpha);

        // Set the fade duration and delay
        animator.setDuration(duration);
        // The animator is returned unstarted; the caller decides when to start it.
        animator.setStartDelay(startDelay);

        // Return the ObjectAnimator representing the fade
        return animator;
    }

    /**
     * Play an alpha animation on a view
     * @param view The view to be fade
     * @param duration - The duration of the alpha animation
     * @param fromAlpha - The starting alpha
     * @param toAlpha - The ending alpha
     */
    public static void startFade(
            View view, long duration, final float fromAlpha, final float toAlpha) {
        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);
        fade.setFillAfter(true);
        // A view Animation with fill-after only changes how the view is drawn; the view's alpha
        // property keeps its old value and it still receives touches after fading out.
        view.startAnimation(fade);
    }

    /**
     * Play an alpha animation on a view with a listener to be notified when the
     * animation is finished
     *
     * @param view The view to be fade
     * @param duration - The duration of the alpha animation
     * @param fromAlpha - The starting alpha
     * @param toAlpha - The ending alpha
     * @param listener - An AnimationListener to be notified when the animation ends
     */
    public static void startFadeWithListener(
            View view, long duration, final float fromAlpha,
            final float toAlpha, Animation.AnimationListener listener) {

        // Create the fade animation and set the duration and fill after times
        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(duration);
        fade.setFillAfter(true);

        // If an animation listener was passed in, then apply it
        if (listener != null) {
            fade.setAnimationListener(listener);
        }

        // Start the animation on the given view
        view.startAnimation(fade);
    }

    /**
     * Change the ObjectAnimator's values based on the position in the list to make
     * it seem more random.
     *
     * @param anim     The ObjectAnimator to be modified.
     * @param itemPosition The position of the item in the list.
     */
    private static void setShakeValues(ObjectAnimator anim, int itemPosition) {
        // Even positions swing -2 to 2 degrees and odd ones 2 to -2, so neighbouring items tilt in
        // opposite directions: position 4 starts leaning one way, position 5 the other. A negative
        // odd position gives -1 here and also takes the odd branch.
        if (itemPosition % 2 == 0) {
            anim.setFloatValues(-2, 2);
        } else {
            anim.setFloatValues(2, -2);
        }
    }

    /**
     * Performs translation animation on the specified view. Only translation X,
     * Y values needed and the duration, starting offset can be provided.
     * @return The animator set ready to start
     */
    public static AnimatorSet playTranslation(View view, long duration, long startDelay,
                                              float fromX, float toX, float fromY, float toY) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateX, translateY);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        return set;
    }

    /**
     * Performs a translation animation along with an alpha animation on the
     * specified View. Translation values, alpha values, TimeLineDuration and
     * the starting offset can be passed in.
     * @return The animator set ready to play
     */
    public static AnimatorSet playTranslationAlpha(View view, long duration, long startDelay,
                                                   float fromAlpha, float toAlpha,
                                                   float fromX, float toX, float fromY, float toY) {

        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateX, translateY, fade);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        return set;
    }

    /*
     * Performs a scale animation along with an alpha animation on the
     * specified View. Scale values, the target alpha, TimeLineDuration and
     * the starting offset can be passed in.
     */
    public static AnimatorSet playScaleAlpha(View view, long timeLineDuration, long startOffset,
                                             float alphaTarget,
                                             float... scalePoints) {

        // Set up animations for scaling both horizontally and vertically
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, scalePoints);
        // A single scale point is an end value reached from the current scale; the fade likewise
        // runs from the current alpha to alphaTarget.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scalePoints);
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, alphaTarget);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, fade);
        set.setDuration(timeLineDuration);
        set.setStartDelay(startOffset);
        return set;
    }

    /*
     * Create a vertical scale animation around a pivot placed at the given
     * fraction of the view's height. The caller should play this animation if desired.
     */
    public static AnimatorSet playScaleYFromPivot(View view, long timeLineDuration, long startOffset,
                                                  float pivotPercentY,
                                                  float... scalePoints) {
        // Before layout getHeight() is 0, so the pivot lands on the top edge; after layout, 0.5 on
        // a 200 px tall view puts it at 100 px.
        view.setPivotY(pivotPercentY * (float) view.getHeight());
        // With a single scale point the animation starts from the view's current scaleY.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, View.SCALE_Y, scalePoints);

        AnimatorSet set = new AnimatorSet();
        set.play(animation);
        set.setDuration(timeLineDuration);
        set.setStartDelay(startOffset);
        return set;
    }

    /**
     * The constructor takes (fromX, toX, fromY, toY), so fromPoint is the starting horizontal
     * scale and toPoint the starting vertical scale; both end at 1. Scaling is anchored at the
     * bottom centre, and a null Float throws NullPointerException on unboxing.
     */
    public static void startScale(View view, Float fromPoint, Float toPoint,
                                  int timeLine) {
        // Create a new scale animation
        ScaleAnimation scale = new ScaleAnimation(fromPoint, 1, toPoint, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        scale.setDuration(timeLine);

        // Start the animation on the view
        view.startAnimation(scale);
    }

    /* Assign a new item animation to all items of all app section lists */
    public static void refreshItemAnimations(Context aContext, int animationType) {
        /*
         * Get instance of the main activity from the application class, iterate
         * through every item of every list, and assign a new animator to each
         * item's view holder.
         */
        MainActivity main = ((MyApplication) aContext).getMainActivity();

        // The context is cast to MyApplication, so callers must pass the application context; an
        // Activity context throws ClassCastException. When no main activity is registered, nothing
        // is refreshed.
        if (main != null) {

            for (AdapterSection section : main.getAdapters()) {

                for (View item : section.getAttachedViews()) {
                    BaseViewHolder mainHolder = (BaseViewHolder) item.getTag(R.string.tagViewHolder);
                    // Every item view must carry both tags. A missing position tag unboxes null
                    // and throws NullPointerException, and a missing holder tag makes the
                    // assignment below throw.
                    int intPositionTag = (Integer) item.getTag(R.string.tagPositionNum);
                    // Only the holder's animator field is replaced; the new animator is not
                    // started here, but creating it already moves the item's pivot.
                    mainHolder.animator = ViewAnimations.createAnimator(item,
                            animationType, intPositionTag);
                }
            }
        }
    }

    public static ObjectAnimator createSpinner(DonutProgress imageView){
        int spinRate = 400;

        // Create rotation animation
        ObjectAnimator spinner = new ObjectAnimator();
        spinner.setTarget(imageView);
        spinner.setDuration(spinRate);
        spinner.setPropertyName("rotation");
        spinner.setRepeatCount(ObjectAnimator.INFINITE);
        // Linear timing with the default restart repeat mode keeps the spin at constant speed, and
        // 360 meets 0 without a visible jump; one turn takes 400 ms.
        spinner.setInterpolator(new LinearInterpolator());
        spinner.setFloatValues(0, 360);

        return spinner;
    }

    public static AnimatorSet createBeatAnimator(View imageView){
        // Create scale animators that pulse the view down and back up
        ObjectAnimator x = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.6f, 1.3f);
        ObjectAnimator y = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.6f, 1.3f);

        x.setRepeatCount(ValueAnimator.INFINITE);
        y.setRepeatCount(ValueAnimator.INFINITE);
        x.setRepeatMode(ValueAnimator.REVERSE);
        y.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet beatAnimation = new AnimatorSet();
        // An interpolator set on the set is applied to both children; each half-beat between scale
        // 1.6 and 1.3 takes 800 ms.
        beatAnimation.setInterpolator(new LinearInterpolator());
        beatAnimation.playTogether(x, y);
        beatAnimation.setDuration(800);

        return beatAnimation;
    }

    /**
     * Image and text rise 200 px after a 500 ms delay; the text takes 50 ms longer, so its end
     * triggers the return of both. Once the text is back down, both fade out over 1400 ms while
     * the two covers wait 1400 ms and then cross-fade in 200 ms.
     */
    public static void playIntroSequence(
            final TextView textView,
            final ImageView imageView,
            final View sectionCover,
            final View logoCover) {
        // Move the image up
        imageView.animate().translationY(-200).setDuration(500).setStartDelay(500);

        // Move the text up, then both back down, then fade them out
        textView.animate().translationY(-200).setDuration(550).setStartDelay(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        textView.animate().alpha(1);
                        imageView.animate().alpha(1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageView.animate().translationY(0).setDuration(550);
                        textView.animate().translationY(0).setDuration(500).setListener(
                                new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // These fades use view animations with fill-after, so the
                                        // image and text stay invisible on screen while their
                                        // alpha properties are left as they were.
                                        startFade(imageView, 1400, 1.0f, 0.0f);
                                        startFade(textView, 1400, 1.0f, 0.0f);
                                        ViewAnimations.createFadeAnimator(sectionCover, 200, 1400, .4f, 1).start();
                                        ViewAnimations.createFadeAnimator(logoCover, 200, 1400, 1, .0f).start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void fadeInWithScale(
            final View view,
            int startDelay,
            int duration) {
        // Fade the view in while scaling it up
        ViewAnimations.playFadeScale(view, startDelay, duration, 0, 1, null);
    }

    public static void playFadeScale(
            final View view,
            int startDelay,
            int duration,
            float fromScale,
            float toScale,
            Animator.AnimatorListener animatorListener){

        // The hardware layer is removed on end only by the default listener below, so a
        // caller-supplied listener must reset the layer type itself.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha always runs 0 to 1 whatever scales are passed.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale));

        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(duration);

        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        } else {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animatorSet.start();
    }

    public static void playBounce(
            final View view,
            int duration,
            Animator.AnimatorListener animatorListener){

        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet bounceSet = new AnimatorSet();

        Animator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        // With duration 600: alpha goes 0 to 1 over 500 ms, scale 0 to 1.1 over 300 ms, then 1.1
        // to 1 over 300 ms starting at 300 ms. Integer division drops remainders, so with 601 the
        // scale-down ends at 600.
        alphaAnimator.setDuration(duration - duration/6);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1.1f);
        scaleUpX.setDuration(duration / 2);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1.1f);
        scaleUpY.setDuration(duration / 2);
        Animator scaleDownX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.1f, 1);
        scaleDownX.setDuration(duration / 2);
        // The scale-down animators drive the same properties as the scale-up ones; the
        // half-duration delay lets the scale-up finish first so the two never fight over a frame.
        scaleDownX.setStartDelay(duration / 2);
        Animator scaleDownY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.1f, 1);
        scaleDownY.setDuration(duration / 2);
        scaleDownY.setStartDelay(duration / 2);
        bounceSet.playTogether(alphaAnimator, scaleUpX, scaleUpY, scaleDownX, scaleDownY);

        if (animatorListener != null) {
            bounceSet.addListener(animatorListener);
        } else {
            bounceSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        bounceSet.start();
    }

    public static void fadeIn(
            final View view,
            int startDelay,
            int duration){
        // Goes through playAlpha, which starts at once and always drops the hardware layer when
        // done.
        playAlpha(view, startDelay, duration, 0, 1);
    }

    public static void fadeOut(
            final View view,
            int startDelay,
            int duration){
        playAlpha(view, startDelay, duration, 1, 0);
    }

    public static void playAlpha(
            final View view,
            int startDelay,
            int duration,
            float fromAlpha,
            float toAlpha){

        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha));
        set.setStartDelay(startDelay);
        set.setDuration(duration);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the hardware layer is removed either
                // way.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public static void slideTranslate(
            View view,
            int startDelay,
            int duration,
            int fromX,
            int toX,
            int fromY,
            int toY,
            Animator.AnimatorListener animationListener){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, fromX, toX),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY)
        );
        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(duration);

        if(animationListener != null){
            animatorSet.addListener(animationListener);
        }

        animatorSet.start();
    }

    public static void slideInWithAlpha(
            final View view,
            int startDelay,
            int duration,
            int startPositionX,
            int startPositionY,
            Animator.AnimatorListener animationListener){
        AnimatorSet animatorSet = new AnimatorSet();
        // Translation ends at 0, so the view finishes at its laid-out position; the start
        // positions are offsets from there.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startPositionX, 0),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startPositionY, 0)
        );
        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(duration);

        if(animationListener != null){
            animatorSet.addListener(animationListener);
        }

        animatorSet.start();
    }

    public static void slideOutWithAlpha(
            final View view,
            int startDelay,
            int duration,
            int endPositionX,
            int endPositionY,
            Animator.AnimatorListener animationListener){
        AnimatorSet animatorSet = new AnimatorSet();
        // The slide starts from translation 0 and full alpha regardless of the view's current
        // state, so a view already moved or faded jumps back before sliding out.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, endPositionX),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, endPositionY)
        );
        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(duration);

        if(animationListener != null){
            animatorSet.addListener(animationListener);
        }

        animatorSet.start();
    }

    public static AnimatorSet createItemAnimation(AdViewHolder holder){
        // The item becomes invisible at once, before the returned set is started.
        holder.itemView.setAlpha(0);

        AnimatorSet ani = new AnimatorSet();
        // Fade the item in, then fade it out while the gift icon grows
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1);
        anim1.setDuration(150);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(holder.getGiftIcon(), View.SCALE_X, 1.3f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(holder.getGiftIcon(), View.SCALE_Y, 1.3f);
        anim3.setDuration(300);
        anim3.setStartDelay(1150);
        anim4.setDuration(300);
        anim4.setStartDelay(1150);
        anim2.setDuration(300);
        anim2.setStartDelay(1150);
        // Timeline: visible by 150 ms, held until 1150 ms, then faded out while the gift icon
        // grows to 1.3, all done at 1450 ms. The set has no duration of its own, so each child
        // keeps its own; the icon's scale is not restored afterwards.
        ani.playTogether(anim1, anim2, anim3, anim4);

        return ani;
    }

}
