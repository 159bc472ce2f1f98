/*
 * Downloads one APK from the URL given to execute() while a spinner dialog shows on
 * Variable.NowActivity, then passes the saved path to Global.startSystemInstallApk. doInBackground
 * runs off the UI thread and returns the path on success or null on any exception. onPostExecute,
 * back on the UI thread, dismisses the dialog and starts the install only for a non-null path.
 * onPreExecute creates pd, which onProgressUpdate and onPostExecute then use.
 */
package com.dalrito.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalrito.protocol.Global;
import com.soda40.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    ProgressDialog pd;
    String pathFolder = "";
    String pathFile = "";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(Variable.NowActivity);
        pd.setTitle(Variable.NowActivity.getString(R.string.Processing));
        pd.setMessage(Variable.NowActivity.getString(R.string.ApkDownloadProcessing));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling only closes the dialog; nothing here cancels the task, so the download and
        // install still go ahead.
        pd.setCancelable(true);
        pd.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            // The name never changes, so each download overwrites the previous APK in that folder.
            pathFolder = Environment.getExternalStorageDirectory() + "/" + Global.MachineType;
            pathFile = pathFolder + "/" + Global.MachineType + ".apk";

            File dir = new File(pathFolder);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Only the first argument is read; the body comes from url.openStream(), not from the
            // connection used to read the length.
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file
            InputStream input = new BufferedInputStream(url.openStream());
            // Output stream to write file
            OutputStream output = new FileOutputStream(pathFile);

            byte data[] = new byte[1024];

            // A long, so total * 100 cannot overflow the way an int would past about 21 MB; e.g.
            // 512 of 2048 bytes publishes "25".
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an unwritable folder, returns null, so no
            // install is attempted.
            if (Variable.DEBUG_MODE) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }
        return pathFile;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        pd.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog after the file was downloaded
        if (pd != null) {
            pd.dismiss();
        }
        // Start Apk, unless the download failed
        if (file_url != null) Global.startSystemInstallApk(file_url);
    }
}
