/*
 * Shows a message view pinned to the top of a ConstraintLayout container, configured through
 * chained setters before show. Tapping the close image dismisses it. Tapping elsewhere dismisses
 * it and then calls onToastClicked. With a positive duration, a one-shot timer calls
 * onToastExpired and then dismisses it. A duration or alpha left at 0 means no auto-dismiss and
 * the layout's own background alpha.
 */
package com.ixtelix.helpers.toast;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.utils.AppGridLayout;

public class MascotToast implements View.OnClickListener {

    private long duration;
    private float alpha;
    private ViewGroup container;
    /**
     * Stays in use when setMessage is never called or is passed null.
     */
    private String message = "Did you forget to set a message?";
    private Context context;
    private boolean shown;
    private View toastView;
    private ToastListener listener;
    private CountDownTimer timer;

    public MascotToast(ViewGroup container) {

        this.container = container;
        // The context for inflation comes from AppContext, not from the container.
        context = AppContext.getInstance().getContext();
    }

    public MascotToast setMessage(String message) {

        if (message != null) {
            this.message = message;
        }
        return this;
    }

    public MascotToast setDuration(long duration) {

        this.duration = duration;
        return this;
    }

    public MascotToast setBackgroundAlpha(float alpha) {

        this.alpha = alpha;
        return this;
    }

    public MascotToast setListener(ToastListener listener) {

        this.listener = listener;
        return this;
    }

    public void show() {

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the view to the container's top, so the container needs an id.
        layoutParams.topToTop = container.getId();
        // Inflated with a null root, so only the layout params built above are applied when the
        // view is added.
        toastView = LayoutInflater.from(context).inflate(R.layout.toast_mascot, null);

        ((TextView) toastView.findViewById(R.id.text)).setText(message);
        toastView.findViewById(R.id.img_x).setOnClickListener(this);
        toastView.setOnClickListener(this);

        // Pushes the view below the status bar when its height is known.
        if (AppGridLayout.getStatusBarHeight() > 0) {
            layoutParams.setMargins(0, AppGridLayout.getStatusBarHeight(), 0, 0);
        }
        container.addView(toastView, layoutParams);

        if (duration > 0) {
            startTimer();
        }

        if (alpha > 0) {
            toastView.findViewById(R.id.toast_bg).setAlpha(alpha);
        }
        // show is expected to follow a dismiss, since it overwrites toastView and timer.
        shown = true;
    }

    private void startTimer() {

        // The tick interval equals the duration, so only onFinish does any work. The listener is
        // called before the view is removed.
        timer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onToastExpired();
                }
                dismiss();
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The close button dismisses without notifying the listener.
            case R.id.img_x:
                dismiss();
                break;

            default:
                dismiss();
                if (listener != null) {
                    listener.onToastClicked();
                }
        }
    }

    /**
     * Uses toastView, so it must follow show. Cancelling the timer stops a later onFinish from
     * calling onToastExpired after a manual dismiss.
     */
    public void dismiss() {

        if (container != null) {
            toastView.findViewById(R.id.img_x).setOnClickListener(null);
            toastView.setOnClickListener(null);
            container.removeView(toastView);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        shown = false;
    }

    public boolean isShowing() {
        return shown;
    }
}
