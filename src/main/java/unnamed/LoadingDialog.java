/*
 * Builds a non-cancelable progress dialog from the progress layout, fills in its title text and
 * shows it at once. The caller keeps the returned dialog and must dismiss it itself.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while a fetch task runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, String title) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(R.layout.progress);
        ((TextView) dialog.findViewById(R.id.progress_title)).setText(title);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
