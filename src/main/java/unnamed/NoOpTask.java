/*
 * Background task whose work step returns null without doing anything, so running it only goes
 * through the AsyncTask lifecycle.
 */
package unnamed;

import android.os.AsyncTask;

public class NoOpTask extends AsyncTask<String, Void, Void> {
    
    protected Void runNoOp(String... request) {
        return null;
    }

    @Override
    protected Void doInBackground(String... request) {
        return runNoOp(request);
    }

}
