/*
 * First-run setup screen for the launcher: unless saved pages exist and the install-finished
 * preference is true, it shows a first screen for choosing between the current wallpaper and a
 * bundled background. It then plays a loading screen that cycles through messages. A background
 * thread loads the launcher apps while this runs. Leaving for the home activity needs two flags
 * guarded by the instance lock: appsLoaded, set by the loader thread, and animationFinished, set
 * when the message cycle ends. Whichever of the two is set second triggers fadeOutLogo, which
 * starts the home intent and finishes this activity.
 */
package com.ixtelix.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.LogTimer;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.BitmapUtils;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.transform.picasso.RoundedTransformation;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.List;

public class LoadingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by the loader thread under this instance's lock and read there and in onLoadingFinished.
     * Being static, it is shared by every instance in the process and stays true once set.
     */
    private static boolean appsLoaded;
    final private String tag = "LoadingActivity";
    private RelativeLayout secondScreen;
    private RelativeLayout firstScreen;
    private ImageView currentImage;
    private ImageView brandNewImage;
    private Button goButton;
    private TextView loadingMessage;
    private String[] loadingMessages;
    /**
     * Shared by showMessage and hideMessage, so each end of a show starts a hide, and each end of
     * a hide advances to the next string or finishes. With three strings: the first pass shows the
     * view's existing text, then index 1, then index 2; after that hide the index becomes 3, equal
     * to the length, and onLoadingFinished runs. Element 0 is never assigned here.
     */
    private Animator.AnimatorListener messageAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The flag tells which animation just ended, because showMessage sets it true and
            // hideMessage sets it false before starting their animations.
            if (messageShowing) {
                hideMessage();
            } else {
                messageIndex++;
                if (messageIndex < loadingMessages.length) {
                    loadingMessage.setText(loadingMessages[messageIndex]);
                    showMessage();
                } else {
                    onLoadingFinished();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Starts at 0 and is incremented before use, so the first string applied from the array is at
     * index 1.
     */
    private int messageIndex;
    private ImageView loadingHouseImage;
    private TextView currentText;
    private TextView titleText;
    private TextView brandNewText;
    private ImageView houseImage;
    private TextView initTitle;
    private TextView initText;
    private TextView termsText;
    private ImageView brandNewBackground;
    private ImageView currentBackground;
    private View whiteBackground;
    private ImageView letterEImage;
    private ImageView letterBImage;
    private ImageView starImageA;
    private ImageView starImageB;
    private AnimatorSet introAnimator;
    /**
     * Written by onLoadingFinished on the UI thread and read by the loader callback on its worker
     * thread, both under the instance lock.
     */
    private boolean animationFinished;
    /**
     * True from the start of a slide-in until hideMessage begins. It also stops the fallback in
     * startLoadingAnimation2 from starting a second message cycle.
     */
    private boolean messageShowing;
    /**
     * Posted to the UI thread by the loader callback when the message cycle has already ended,
     * because the logo animation must run on the UI thread.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOutLogo();
        }
    };
    private ImageView logoImage;
    /**
     * onResume runs every time the activity returns to the foreground; this flag limits each
     * instance to one loader thread.
     */
    private boolean loadingStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "LoadingActivity");
        Crashlytics.setString("LoadingActivity", "onCreate");
        Logger.debug(" ====== " + "onCreate" + " ====== ");

        LogTimer.reset();

        Logger.debug("Try to get apps");
        MyApplication application = (MyApplication) getApplicationContext();

        // The install-finished preference defaults to false, so setup also repeats when pages
        // exist but an earlier install never reached onAppsLoaded.
        if (application.getPages() == null || !PreferenceStore.getBooleanPreference(R.string.key_install_finished, false)) {
            Logger.debug("getApps == null, Start first launch installing process");
            Crashlytics.setString("Install", "Started");
            new AppGridLayout(this);

            // System bars are hidden before the layout is inflated, so the setup screen opens
            // fullscreen.
            hideStatusBar();
            hideNavigationBar();
            setContentView(R.layout.activity_loading);

            // Must be loaded before any message animation, because messageAnimationListener reads
            // its length.
            loadingMessages = getResources().getStringArray(R.array.loading_msgs);

            setBlurBackground();
            setViews();
            setInitAnimation();
        } else {
            Logger.debug("getApps != null, it isn't first launch. GOTO MainActivity");
            goToMainActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.setString("LoadingActivity", "onResume");

        if (!loadingStarted) {
            loadingStarted = true;
            startLoadingApps();
        }
    }

    /**
     * Below API 16 a window flag is used; from 16 the decor view's system UI flag is set instead.
     */
    private void hideStatusBar() {
        Crashlytics.setString("LoadingActivity", "hideStatusBar");
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * API 16 to 18 hides the navigation bar and stays fullscreen. From 19, immersive sticky is
     * added so the bars hide again after the user swipes them in. Below 16 nothing changes.
     * FULLSCREEN is repeated because this call replaces the visibility set by hideStatusBar.
     */
    private void hideNavigationBar() {
        Crashlytics.setString("LoadingActivity", "hideNavigationBar");
        View decorView = getWindow().getDecorView();
        int uiOptions;

        if (Build.VERSION.SDK_INT > 15 && Build.VERSION.SDK_INT < 19) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else return;

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * From API 16 the background is decoded at one eighth of its width and height, so a 1080x1920
     * image becomes 135x240; stretching it back to the layout's size gives the blurred look. Below
     * 16 the full resource is used, since setBackground needs API 16.
     */
    private void setBlurBackground() {
        Crashlytics.setString("LoadingActivity", "setBlurBackground");
        if (Build.VERSION.SDK_INT > 15) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_bg2, options);
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                findViewById(R.id.main_layout).setBackground(bitmapDrawable);
            }
        } else {
            findViewById(R.id.main_layout).setBackgroundResource(R.drawable.main_bg2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Crashlytics.setString("LoadingActivity", "onNewIntent");
        Logger.debug("onNewIntent");
        setIntent(intent);
        getThemeId();
    }

    @Override
    public void onBackPressed() {
        Crashlytics.setString("LoadingActivity", "backPressed");
    }

    private void setViews() {
        Crashlytics.setString("LoadingActivity", "setViews");
        firstScreen = (RelativeLayout) findViewById(R.id.first_screen);
        secondScreen = (RelativeLayout) findViewById(R.id.second_screen);
        houseImage = (ImageView) findViewById(R.id.initHouse);
        initTitle = (TextView) findViewById(R.id.initTitle);
        whiteBackground = findViewById(R.id.initWhiteBg);
        initText = (TextView) findViewById(R.id.initTvText);
        brandNewBackground = (ImageView) findViewById(R.id.initBgBrandNew);
        brandNewBackground.setOnClickListener(this);
        // The corner radius comes from a dimension resource. Picasso is told not to store the
        // result in its memory cache.
        int round = (int) getResources().getDimension(R.dimen.default_round_corners);
        Picasso.with(this)
                .load(R.drawable.main_bg2)
                .transform(new RoundedTransformation(round, 0))
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .into(brandNewBackground);
        currentBackground = (ImageView) findViewById(R.id.initBgCurrent);
        currentBackground.setOnClickListener(this);
        // If the wallpaper read throws IOException, a grid drawable is shown. If it returns null,
        // the layout's own image stays.
        try {
            Bitmap bitmap = BitmapUtils.getWallpaperBitmap(getApplicationContext());
            if (bitmap != null) {
                currentBackground.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            currentBackground.setImageDrawable(getResources().getDrawable(R.drawable.round_grid));
        }
        currentText = (TextView) findViewById(R.id.initTvCurrent);
        brandNewText = (TextView) findViewById(R.id.initTvBrandNew);
        setInitTerms();
        currentImage = (ImageView) findViewById(R.id.initViCurrent);
        brandNewImage = (ImageView) findViewById(R.id.initViBrandNew);
        starImageA = (ImageView) findViewById(R.id.starA);
        starImageB = (ImageView) findViewById(R.id.starB);
        goButton = (Button) findViewById(R.id.initBtnGo);
        goButton.setOnClickListener(this);
        loadingMessage = (TextView) findViewById(R.id.loading_msg);
        titleText = (TextView) findViewById(R.id.titleIxteLix);
        // The message starts fully transparent, so nothing appears until the first slide-in in
        // showMessage.
        loadingMessage.setAlpha(0f);
        logoImage = (ImageView) findViewById(R.id.img);
        letterBImage = (ImageView) findViewById(R.id.letterB);
        letterEImage = (ImageView) findViewById(R.id.letterE);
        loadingHouseImage = (ImageView) findViewById(R.id.loadingHouse);
    }

    /**
     * The links use the app's own scheme. LinkMovementMethod is needed so taps on the anchors are
     * dispatched as link clicks rather than ignored.
     */
    private void setInitTerms() {
        Crashlytics.setString("LoadingActivity", "setInitTerms");
        termsText = (TextView) findViewById(R.id.init_terms_text);
        String orig = "By continuing you accept our <a href=\"com.ixtelix://terms\">terms</a>  and <a href=\"com.ixtelix://privacy\">privacy policy</a> ";
        termsText.setText(Html.fromHtml(orig));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setLinksClickable(true);
    }

    /**
     * Entrance animations are staggered per view. Only the brand-new background's slide-in carries
     * a listener, and its end starts the looping intro in startInitAnimation.
     */
    private void setInitAnimation() {
        Crashlytics.setString("LoadingActivity", "setInitAnimation");
        ViewAnimations.fadeInWithScale(houseImage, 300, 200);
        ViewAnimations.fadeInWithScale(initTitle, 400, 300);
        ViewAnimations.slideInWithAlpha(initText, 900, 400, 0, 50, null);
        ViewAnimations.slideInWithAlpha(whiteBackground, 900, 500, 0, 100, null);
        ViewAnimations.fadeIn(termsText, 1100, 300);
        ViewAnimations.fadeIn(currentText, 1100, 400);
        ViewAnimations.fadeIn(brandNewText, 1100, 400);
        ViewAnimations.slideInWithAlpha(currentBackground, 1100, 400, 0, 50, null);
        ViewAnimations.slideInWithAlpha(brandNewBackground, 1100, 400, 0, 50, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startInitAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * One cycle lasts 2500 ms, ending when the last star fade (2400 + 100) finishes. The brand-new
     * card hops 20 px up and back twice, at 0 to 400 ms and 800 to 1200 ms. Star A then pops from
     * 0.33 to 1.1 scale at 1600, settles to 1 at 1800 and fades at 2200. Star B does the same 200
     * ms later. Translation values are in pixels.
     */
    private void startInitAnimation() {
        Crashlytics.setString("LoadingActivity", "startInitAnimation");
        introAnimator = new AnimatorSet();
        Animator animation1 = ObjectAnimator.ofFloat(brandNewBackground, View.TRANSLATION_Y, 0, -20);
        animation1.setDuration(200);
        Animator animation2 = ObjectAnimator.ofFloat(brandNewBackground, View.TRANSLATION_Y, -20, 0);
        animation2.setStartDelay(200);
        animation2.setDuration(200);
        Animator animation3 = ObjectAnimator.ofFloat(brandNewBackground, View.TRANSLATION_Y, 0, -20);
        animation3.setStartDelay(800);
        animation3.setDuration(200);
        Animator animation4 = ObjectAnimator.ofFloat(brandNewBackground, View.TRANSLATION_Y, -20, 0);
        animation4.setStartDelay(1000);
        animation4.setDuration(200);
        Animator animation1In = ObjectAnimator.ofFloat(starImageA, View.ALPHA, 0f, 1f);
        animation1In.setStartDelay(1600);
        animation1In.setDuration(200);
        Animator animation2In = ObjectAnimator.ofFloat(starImageA, View.SCALE_X, 0.33f, 1.1f);
        animation2In.setStartDelay(1600);
        animation2In.setDuration(200);
        Animator animation3In = ObjectAnimator.ofFloat(starImageA, View.SCALE_Y, 0.33f, 1.1f);
        animation3In.setStartDelay(1600);
        animation3In.setDuration(200);
        Animator animation4In = ObjectAnimator.ofFloat(starImageA, View.SCALE_X, 1.1f, 1f);
        animation4In.setStartDelay(1800);
        animation4In.setDuration(100);
        Animator animation5In = ObjectAnimator.ofFloat(starImageA, View.SCALE_Y, 1.1f, 1f);
        animation5In.setStartDelay(1800);
        animation5In.setDuration(100);
        Animator animation1Out = ObjectAnimator.ofFloat(starImageA, View.ALPHA, 1f, 0f);
        animation1Out.setStartDelay(2200);
        animation1Out.setDuration(100);
        Animator animationB1In = ObjectAnimator.ofFloat(starImageB, View.ALPHA, 0f, 1f);
        animationB1In.setStartDelay(1800);
        animationB1In.setDuration(200);
        Animator animationB2In = ObjectAnimator.ofFloat(starImageB, View.SCALE_X, 0.33f, 1.1f);
        animationB2In.setStartDelay(1800);
        animationB2In.setDuration(200);
        Animator animationB3In = ObjectAnimator.ofFloat(starImageB, View.SCALE_Y, 0.33f, 1.1f);
        animationB3In.setStartDelay(1800);
        animationB3In.setDuration(200);
        Animator animationB4In = ObjectAnimator.ofFloat(starImageB, View.SCALE_X, 1.1f, 1f);
        animationB4In.setStartDelay(2000);
        animationB4In.setDuration(100);
        Animator animationB5In = ObjectAnimator.ofFloat(starImageB, View.SCALE_Y, 1.1f, 1f);
        animationB5In.setStartDelay(2000);
        animationB5In.setDuration(100);
        Animator animationB1Out = ObjectAnimator.ofFloat(starImageB, View.ALPHA, 1f, 0f);
        animationB1Out.setStartDelay(2400);
        animationB1Out.setDuration(100);
        introAnimator.playTogether(animation1, animation2, animation3, animation4, animation1In,
                animation2In, animation3In, animation4In, animation5In,
                animation1Out, animationB1In, animationB2In, animationB3In, animationB4In, animationB5In, animationB1Out);
        // Loops the intro animation until it gets cancelled
        introAnimator.addListener(new Animator.AnimatorListener() {
            // cancel() reports onAnimationCancel before onAnimationEnd, so this flag stops
            // onAnimationEnd from restarting the set. It is reset on each start, so the same set
            // can run again.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback is what makes the intro loop until onClick
                // cancels it.
                if (!cancelled) animation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        introAnimator.start();
    }

    @Override
    public void onClick(View v) {
        Crashlytics.setString("LoadingActivity", "onClick");
        // Go applies the bundled wallpaper only when the brand-new preview is visible, and logs
        // which choice was made. Tapping the current background does not cancel the intro loop;
        // tapping the brand-new one does.
        switch (v.getId()) {
            case R.id.initBtnGo:
                if (introAnimator != null) {
                    introAnimator.cancel();
                }
                if (brandNewImage.getVisibility() == View.VISIBLE) {
                    setWallpaper();
                    FlurryAgent.logEvent(getResources().getString(R.string.key_wallpaper_brand), true);
                } else {
                    FlurryAgent.logEvent(getResources().getString(R.string.key_wallpaper_custom), true);
                }
                startLoadingAnimation();
                break;
            case R.id.initBgCurrent:
                brandNewImage.setVisibility(View.GONE);
                currentImage.setVisibility(View.VISIBLE);
                showViAndGoButton(currentImage);
                break;
            case R.id.initBgBrandNew:
                if (introAnimator != null) {
                    introAnimator.cancel();
                }
                currentImage.setVisibility(View.GONE);
                brandNewImage.setVisibility(View.VISIBLE);
                showViAndGoButton(brandNewImage);
                break;
        }
    }

    /**
     * The Go button is revealed only on the first choice; later taps just bounce the chosen
     * preview. After the bounce, the layer type is reset to none so the view draws normally.
     */
    private void showViAndGoButton(final ImageView imageView) {
        Crashlytics.setString("LoadingActivity", "showViAndGoBtn");
        ViewAnimations.playBounce(imageView, 600, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (goButton.getVisibility() != View.VISIBLE) {
                    goButton.setVisibility(View.VISIBLE);
                    ViewAnimations.fadeInWithScale(goButton, 0, 300);
                }
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * The first screen's children are removed only after its 400 ms fade-out completes, and only
     * then does the second screen start.
     */
    private void startLoadingAnimation() {
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation");
        ViewAnimations.startFadeWithListener(firstScreen, 400, 1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstScreen.removeAllViews();
                startLoadingAnimation2();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Each step leaves a numbered crash breadcrumb, which shows how far the sequence got. If the
     * title animation throws a RuntimeException, it is reported and the message cycle is started
     * directly, so loading can still complete.
     */
    private void startLoadingAnimation2() {
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #1");
        ViewAnimations.startFade(secondScreen, 500, 0f, 1f);
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #2");
        ViewAnimations.slideInWithAlpha(letterBImage, 200, 400, 0, 50, null);
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #3");
        ViewAnimations.slideInWithAlpha(letterEImage, 600, 300, 0, 50, null);
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #4");
        ViewAnimations.slideInWithAlpha(loadingHouseImage, 900, 400, 0, 50, null);
        Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #5");
        try {
        ViewAnimations.slideInWithAlpha(titleText, 1400, 400, 0, 50, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Crashlytics.setString("LoadingActivity", "startLoadingAnimation2 - #6");
                showMessage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        } catch (RuntimeException e) {
            CrashReporter.reportAndLog(e);
            if (!messageShowing) showMessage();
        }
    }

    /**
     * The flag is set before the animation starts, so messageAnimationListener sees the correct
     * state when this slide-in ends.
     */
    private void showMessage() {
        Crashlytics.setString("LoadingActivity", "showMessage");
        messageShowing = true;
        ViewAnimations.slideInWithAlpha(loadingMessage, 0, 500, -100, 0, messageAnimationListener);
    }

    private void hideMessage() {
        messageShowing = false;
        ViewAnimations.slideOutWithAlpha(loadingMessage, 700, 300, 100, 0, messageAnimationListener);
    }

    /**
     * Runs on the UI thread, between two timer laps that measure how long the wallpaper change
     * takes.
     */
    private void setWallpaper() {
        Crashlytics.setString("LoadingActivity", "setWallPaper");
        LogTimer.logLap("LoadingActivity, setWallpaper START");
        LauncherUtils.applyWallpaper(getApplicationContext());
        LogTimer.logLap("LoadingActivity, setWallpaper END");
    }

    /**
     * Launcher activities are queried on the UI thread. The list is then handed to AppsLoader on a
     * new thread, whose callback runs on that worker thread.
     */
    private void startLoadingApps() {
        Crashlytics.setString("LoadingActivity", "startLoadingAps");
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgApps = getPackageManager().queryIntentActivities(mainIntent, 0);
        new Thread(new com.ixtelix.location.AppsLoader(pkgApps, new com.ixtelix.location.AppsLoader.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded() {
                // The preference is stored before the flags, so the next launch skips setup even
                // if this activity never reaches the home screen.
                PreferenceStore.setPreferenceByKey(getString(R.string.key_install_finished), true);
                // Both flags are set and read under the activity's lock, so exactly one side sees
                // the other's flag.
                synchronized (LoadingActivity.this) {
                    appsLoaded = true;
                    if (animationFinished) runOnUiThread(finishRunnable);
                }
            }
        })).start();
    }

    /**
     * Synchronized on the same instance lock as the loader callback. If the apps load first, the
     * callback sees animationFinished false and does nothing, so this method calls fadeOutLogo
     * itself. If the messages end first, the callback sees the flag and posts finishRunnable.
     */
    private synchronized void onLoadingFinished() {
        animationFinished = true;
        if (appsLoaded) fadeOutLogo();
    }

    private void fadeOutLogo() {
        // When the logo has slid out, the layer type is reset and the home screen is started.
        ViewAnimations.slideOutWithAlpha(logoImage, 0, 500, 500, 0, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logoImage.setLayerType(View.LAYER_TYPE_NONE, null);
                Crashlytics.setString("Install", "Finished");
                goToMainActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Reads themeid from the extras bundle. The hasExtra branch runs only when there are no
     * extras, so it finds nothing there, and the result stays null. A null value is passed on as
     * is.
     */
    private String getThemeId() {
        Intent intent = getIntent();
        String result = null;

        if (intent == null) {
            Logger.debug("intent is null");
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                result = b.getString("themeid", null);
            } else {
                if (intent.hasExtra("themeid")) {
                    result = intent.getStringExtra("themeid");
                }
            }
        }
        return result;
    }

    private void goToMainActivity() {
        Logger.debug("goToMainActivity");

        // View references are dropped and the second screen's children removed before leaving, so
        // the finished activity holds no layout.
        if (firstScreen != null) firstScreen = null;
        if (secondScreen != null) {
            secondScreen.removeAllViews();
            secondScreen = null;
        }
        // A home intent limited to this package, in a new task, carrying the theme id from
        // whichever intent launched or last reached this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("themeid", getThemeId());
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            // Fall back to an explicit component when the home intent cannot be started
            intent.setComponent(new ComponentName(getApplicationContext(), MainActivity.class));
            startActivity(intent);
        } finally {
            finish();
        }
    }
}
