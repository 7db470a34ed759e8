/*
 * Fetches text off the main thread and reports back through the caller's Message. The URL is read
 * from the data bundle under "url", the text is put back under "result" and arg1 marks success.
 * onPostExecute then sets what to 200 or 400 and sends the message to its target. A loading dialog
 * is shown before and dismissed after, but only when a Context was given.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.FileNotFoundException;

public class TextFetchTask extends AsyncTask<Message, Message, Message>{

    Context context;
    LoadingDialog progressDialog;
    String url;
    
    public TextFetchTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }
    
    protected Message fetchText(Message... srcMsgs) {
        Message message = srcMsgs[0];
        Bundle bundle = message.getData();
        try {
            String result = NoticeHelper.readString(bundle.getString("url"));
            bundle.putString("result", result);
            // arg1 ends as 1 only for non-empty text; on FileNotFoundException it keeps whatever
            // value the caller set.
            message.arg1 = 1;
            if (TextUtils.isEmpty(result)) {
                message.arg1 = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return message;
    }

    protected void finish(Message result) {
        if (this.context != null) {
            progressDialog.dismiss();
        }
        
        result.what = 400;
        if (result.arg1 == 1) {
            result.what = 200;
        }
        // sendToTarget needs the caller to have given the message a target Handler.
        result.sendToTarget();

        super.onPostExecute(result);
    }

    protected void onPreExecute() {
        if (this.context != null) {
            progressDialog = LoadingDialog.show(context, url);
        }

        super.onPreExecute();
    }

    @Override
    protected Message doInBackground(Message... srcMsgs) {
        return fetchText(srcMsgs);
    }

    @Override
    protected void onPostExecute(Message result) {
        finish(result);
    }

}
