package antx.tools.catchnotification;

import android.util.Log;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Params are the source URL and destination path, progress is a percentage string, and the result
 * is always null.
 */
class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private final String TAG = "NCatchApp_download";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     * (f_url[0] = source URL, f_url[1] = destination file path)
     */
    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // Output stream to write file
            OutputStream output = new FileOutputStream(f_url[1]);
            // Reads in 1 KB chunks, which the 8 KB buffered stream serves.
            byte[] data = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // total is a long, so total * 100 cannot overflow for large files; 512 of 2048
                // bytes reports "25".
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lengthOfFile));

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            // A failed download leaves no partial file behind, so after done() the caller finds no
            // file.
            Log.e(TAG, "Error: " + e.getMessage());
            new File(f_url[1]).delete();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    /**
     * After completing background task
     **/
    @Override
    protected void onPostExecute(String file_url) {
        Log.d(TAG, "Downloading complete");
        // setOnDownloadCompleteListener must be called before execute().
        onDownloadComplete.done();
    }

    interface OnDownloadComplete {
        void done();
    }

    private OnDownloadComplete onDownloadComplete;

    public void setOnDownloadCompleteListener(OnDownloadComplete onDownloadComplete) {
        this.onDownloadComplete = onDownloadComplete;
    }
}
