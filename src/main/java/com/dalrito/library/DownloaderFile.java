/*
 * Saves a file from a URL into the device's public Downloads folder on a background thread. The
 * caller passes the URL, a content-disposition value and a MIME type, from which the file name is
 * guessed. doInBackground returns that name on success or null after any download error.
 * onPostExecute, on the UI thread, shows a notification and a toast on Variable.NowActivity naming
 * the file.
 */
package com.dalrito.library;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dalrito.Helper.NotificationHelper;
import com.soda40.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderFile extends AsyncTask<String, String, String> {


    private static final String TAG = "DownloaderFile";
    /**
     * Size of the read buffer, so each read moves up to 1 MiB.
     */
    private static final int MEGABYTE = 1024 * 1024;

    public DownloaderFile() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... url) {

        // Arguments are positional: URL, content-disposition, MIME type; passing fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String downloadUrl = url[0];
        String contentDisposition = url[1];
        String mimetype = url[2];
        // URLUtil.guessFileName derives the name from the header value first, then the URL and
        // MIME type.
        String filename = URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype);
        // A file with the same guessed name already in Downloads is overwritten by the
        // FileOutputStream below.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        //Create a new file path
        final File pdfFile = new File(directory, filename);
        if (Variable.DEBUG_MODE) {
            Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsolutePath());
            Log.v(TAG, "doInBackground() pdfFile invoked " + pdfFile.getAbsoluteFile());
        }

        try {
            // Failure here is only logged; the FileOutputStream below then tries to create the
            // file and throws FileNotFoundException if it cannot, which returns null.
            pdfFile.createNewFile();
            if (Variable.DEBUG_MODE) {
                Log.v(TAG, "doInBackground() file created" + pdfFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE) {
                Log.e(TAG, "doInBackground() error" + e.getMessage());
                Log.e(TAG, "doInBackground() error" + e.getStackTrace());
            }
        }
        try {
            if (Variable.DEBUG_MODE) {
                Log.v(TAG, "downloadFile() invoked ");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.connect();
            // For an HTTP error status, getInputStream throws an IOException, so the failure
            // reaches one of the catches below.
            InputStream inputStream = connection.getInputStream();

            FileOutputStream fos = new FileOutputStream(pdfFile);

            connection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // Stops at end of stream, when read returns -1.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();
            if (Variable.DEBUG_MODE) {
                Log.v(TAG, "downloadFile() completed ");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE) {
                Log.e(TAG, "downloadFile() error" + e.getMessage());
                Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            }
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE) {
                Log.e(TAG, "downloadFile() error" + e.getMessage());
                Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE) {
                Log.e(TAG, "downloadFile() error" + e.getMessage());
                Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            }
            return null;
        }

        // Returns the bare file name, not its path, which onPostExecute appends to the success
        // text.
        return filename;
    }


    @Override
    protected void onPostExecute(String file) {
        // A failed download is not reported as downloaded.
        if (file == null) return;
        // The notification and the toast show the same message.
        NotificationHelper.show(Variable.NowActivity, Variable.NowActivity.getString(R.string.fileDownloadSuccess) + file,"com.soda40");
        Toast.makeText(Variable.NowActivity, Variable.NowActivity.getString(R.string.fileDownloadSuccess) + file, Toast.LENGTH_SHORT).show();
    }
}
