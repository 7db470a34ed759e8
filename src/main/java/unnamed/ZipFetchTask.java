/*
 * Downloads a zip archive off the main thread and returns the text of its first entry through the
 * caller's Message, using the "url" and "result" bundle keys. readZipText sets arg1 to 1 for
 * non-empty text, 2 when the source is not found and 0 otherwise. finish turns these into what
 * codes 200, 404 and 400, dismisses the loading dialog when one was shown, and sends the message
 * to its target.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

public class ZipFetchTask extends AsyncTask<Message, Message, Message>{

    Context context;
    LoadingDialog progressDialog;
    String url;
    
    public ZipFetchTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }
    
    protected Message readZipText(Message... srcMsgs) {
        Message message = srcMsgs[0];
        Bundle bundle = message.getData();
        ZipInputStream zippedStream = null;
        try {
            // Reset first so that a null stream, empty text or a read error all end as 0 and map
            // to 400.
            message.arg1 = 0;
            InputStream source = NoticeHelper.openStream(bundle.getString("url"));
            if (source != null) {
                zippedStream = new ZipInputStream(source);
                // Only the first entry is positioned and read; any further entries are ignored.
                zippedStream.getNextEntry();

                InputStreamReader reader = new InputStreamReader(zippedStream);
                BufferedReader buffer = new BufferedReader(reader);

                StringBuffer stringBuffer = new StringBuffer();
                String line;
                // readLine drops line breaks, so lines "a" and "b" are stored as "ab".
                while ((line = buffer.readLine()) != null) {
                    stringBuffer.append(line);
                }

                String text = stringBuffer.toString();
                bundle.putString("result", text);

                if (!TextUtils.isEmpty(text)) {
                    message.arg1 = 1;
                }
            }

        } catch (FileNotFoundException e) {
            // Caught before IOException, of which it is a subclass, so a missing resource reports
            // 2 rather than 0.
            message.arg1 = 2;
            e.printStackTrace();
        } catch (IOException e) {
            message.arg1 = 0;
            e.printStackTrace();
        } finally {
            // Closing the zip stream also closes the source under it.
            if (zippedStream != null) {
                try {
                    zippedStream.close();
                } catch (IOException e) {
                }
            }
        }

        return message;
    }

    protected void finish(Message result) {
        if (this.context != null) {
            progressDialog.dismiss();
        }
        
        // For example, arg1 2 gives 404, arg1 1 gives 200, and 0 or any other value gives 400.
        result.what = 400;
        if (result.arg1 == 1) {
            result.what = 200;
        } else if (result.arg1 == 2) {
            result.what = 404;
        }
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
        return readZipText(srcMsgs);
    }

    @Override
    protected void onPostExecute(Message result) {
        finish(result);
    }

}
