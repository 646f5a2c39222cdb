/*
 * Toast whose content is an inflated layout with an icon, a coloured background and a message,
 * chosen by a numeric type. makeText is the only way to build one, since the constructor is
 * private. It sets the duration, attaches the view and stores it so the setText overrides can
 * later find the message view and change the text.
 */
package com.fenbevex.gocoaching.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenbevex.gocoaching.R;

public class CustomToast extends Toast {

    /**
     * The duration that callers pass to makeText: 1 is Toast.LENGTH_LONG. It is a duration, not a
     * style; the style is makeText's last argument.
     */
    public static int defaultType = Toast.LENGTH_LONG;


    /**
     * Kept so that setText(int) can resolve string resources.
     */
    private Context context;
    /**
     * Set only by makeText; the setText overrides depend on it.
     */
    private View containerView;

    private CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    public static CustomToast makeText(Context context, String text, int duration, int type) {
        CustomToast c = new CustomToast(context);

        LayoutInflater m = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view, which is what the suppressed lint check warns about.
        @SuppressLint("InflateParams") View containerView = m.inflate(R.layout.custom_toast_container, null);
        ImageView iconView = containerView.findViewById(R.id.icon);
        TextView textView = containerView.findViewById(R.id.text);

        // type: 1 success, 2 warning, 3 error, anything else info
        switch (type) {
            case 1:
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white_24dp));
                containerView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_success_background));
                break;
            case 2:
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_warning_white_24dp));
                containerView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_warn_background));
                break;
            case 3:
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_error_white_24dp));
                containerView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_error_background));
                break;
            default:
                iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_info_white_24dp));
                containerView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_toast_info_background));
                break;
        }

        textView.setText(text);

        // The duration is passed to Toast unchanged, for example defaultType.
        c.setDuration(duration);
        c.setView(containerView);
        c.containerView = containerView;

        return c;
    }

    @Override
    public void setText(int resId) {
        // Resolves the resource to a string and delegates to the CharSequence overload.
        setText(context.getString(resId));
    }

    @Override
    public void setText(CharSequence s) {
        // Throws instead of silently dropping the text when no view was stored or the view has no
        // text element.
        if (containerView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = containerView.findViewById(R.id.text);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
