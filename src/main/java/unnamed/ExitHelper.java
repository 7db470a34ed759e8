/*
 * Wraps leaving an activity in a confirmation step: confirmExit builds an alert from string
 * resources and shows it at once. Only the positive button reaches the caller's ExitListener, so
 * the listener alone decides what leaving means. The init hook keeps an empty body.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before the app is left.
 */
public class ExitHelper {

    public interface ExitListener {
        void onExit();
    }

    /**
     * The hook of an exit-ad network, which is not part of this project: it does nothing.
     */
    public static void init(Activity activity, String appKey) {
    }

    /**
     * Shows a yes/no question; yes calls listener.onExit(), no only closes the question.
     */
    public static void confirmExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs from the dialog's click, on the main thread, so the listener
                        // may touch views or finish the activity.
                        listener.onExit();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
