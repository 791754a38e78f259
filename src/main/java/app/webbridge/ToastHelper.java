package app.webbridge;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.tembakpaketdata.app.R;

/**
 * Toasts whose colour follows their type. The site sends the type as one of these numbers.
 */
public class ToastHelper {

    public static final int DEFAULT = 0;
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    private static final int[] COLORS = {0, R.color.success, R.color.warning, R.color.danger, R.color.info};

    /**
     * DEFAULT, or a number outside the types, gives the system's plain toast.
     */
    public static Toast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        if (type > DEFAULT && type < COLORS.length) {
            TextView view = new TextView(context);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setPadding(32, 16, 32, 16);
            view.setBackgroundColor(context.getResources().getColor(COLORS[type]));
            toast.setView(view);
        }
        return toast;
    }
}
