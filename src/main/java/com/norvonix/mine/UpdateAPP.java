/*
 * Downloads a file in the background and opens it as an Android package archive. execute takes
 * three strings in order: URL, target folder and file name. onPreExecute shows the optional
 * progress bar. doInBackground reuses an existing file or streams the body into a .part file and
 * renames it, publishing percent progress as it goes. onPostExecute hides the bar and starts
 * ACTION_VIEW on the result unless it is null.
 */
package com.norvonix.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UpdateAPP extends AsyncTask<String, Integer, File>
{
    /**
     * Connect timeout of 5000 ms; the read timeout below is 600000 ms, i.e. ten minutes.
     */
    private static final int TIME_OUT_CONNECT = 5000;
    private static final int TIME_OUT_LOAD = 600000;
    // 请按照发送请求时传入请求心情的顺序
    // 1 请求的网址
    // 2 下载的路径
    // 3 下载的文件名

    private ProgressBar progressbar;
    private Context context;

    /**
     * progressbar may be null, and every use checks for it; context is needed to start the
     * installer.
     */
    public UpdateAPP(Context context, ProgressBar progressbar)
    {
        this.progressbar = progressbar;
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        if (this.progressbar != null)
            this.progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected File doInBackground(String... params)
    {
        try
        {
            String path = params[1];
            String fileName = params[2];

            File dirFile = new File(path);

            // Creates any missing folders so the output stream can be opened.
            if (!dirFile.exists())
                dirFile.mkdirs();

            File file = new File(path, fileName);
            // The download goes to a part file first, so only a whole one is found here later.
            File part = new File(path, fileName + ".part");

            // A finished file from an earlier run is returned at once with no network use, so
            // onPostExecute opens it again.
            if (file.exists())
                return file;

            URL url = new URL(params[0]);
            HttpURLConnection httpConnection = null;

            // 兼容 https协议
            if (url.getProtocol().toLowerCase().equals("https"))
            {
                httpConnection = (HttpsURLConnection) url.openConnection();
            }
            else if (url.getProtocol().toLowerCase().equals("http"))
            {
                httpConnection = (HttpURLConnection) url.openConnection();
            }
            if (httpConnection == null) return null;
            httpConnection.setConnectTimeout(TIME_OUT_CONNECT);
            httpConnection.setReadTimeout(TIME_OUT_LOAD);
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setDoInput(true);

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            if (httpConnection.getResponseCode() == 200)
            {
                fileOutputStream = new FileOutputStream(part);
                inputStream = httpConnection.getInputStream();
                // getContentLength gives -1 when the length is unknown, and then no progress is
                // published. Because done is a long, done*100 cannot overflow: 512000 of 1024000
                // bytes gives 50.
                int total = httpConnection.getContentLength();
                long done = 0;
                byte[] b = new byte[1024];
                int j = 0;
                while ((j = inputStream.read(b)) != -1)
                {
                    fileOutputStream.write(b, 0, j);
                    done += j;
                    if (total > 0)
                        publishProgress((int) (done * 100 / total));
                }
            }

            // Both streams are closed before the rename.
            if (fileOutputStream != null)
                fileOutputStream.close();
            if (inputStream != null)
                inputStream.close();

            // Nothing was saved unless the answer was 200 and the whole body came in.
            if (!part.renameTo(file))
                return null;
            return file;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception yields null, so onPostExecute only hides the bar.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // values[0] is the 0 to 100 percent computed in doInBackground.
        if (this.progressbar != null)
            this.progressbar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File result)
    {
        try
        {
            if (this.progressbar != null)
                this.progressbar.setVisibility(View.GONE);
            if (result == null)
                return;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.fromFile gives a file URI, and the package-archive MIME type routes the view
            // intent to the installer.
            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
