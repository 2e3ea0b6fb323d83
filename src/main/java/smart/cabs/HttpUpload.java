/*
 * Sends a file and a name as a multipart/form-data POST in an AsyncTask, so the network work stays
 * off the calling thread. onCreate only starts the task. doInBackground writes the body by hand
 * and yields the HTTP status code as text, or 0 when anything throws.
 */
package smart.cabs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the driver's photo as a multipart POST off the UI thread: the file part "uploadedfile"
 * carries fileName, the part "FileName" the name the server keeps it under.
 */
public class HttpUpload {

    public void onCreate(ServiceProviderApp app, String pathUrl, String fileName, String serverName, Context context,
                         FileInputStream fileInputStream) {
        new LongOperation(pathUrl, fileName, serverName, fileInputStream).execute("");
    }

    class LongOperation extends AsyncTask<String, Void, String> {
        String pathUrl, fileName, serverName;
        FileInputStream fileInputStream;

        LongOperation(String url, String name1, String name2, FileInputStream in) {
            pathUrl = url;
            fileName = name1;
            serverName = name2;
            fileInputStream = in;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(pathUrl).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // Each delimiter below is -- plus this boundary, and the last one adds a closing
                // --.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // First part: the text field FileName holding serverName; the blank line ends its
                // headers.
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"FileName\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(serverName);
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "\r\n");
                // Second part: the file itself, with fileName as its file name.
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileName + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies the stream in 1024-byte chunks until read returns 0 or -1.
                while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                    dos.write(buffer, 0, bytesRead);
                }
                dos.writeBytes("\r\n");
                // --*****-- ends the form.
                dos.writeBytes("--" + "*****" + "--" + "\r\n");
                // The stream is closed here once it has been copied, so the caller hands it over.
                fileInputStream.close();
                dos.flush();
                // Reading the response code sends the request and waits for the reply; e.g. 200
                // becomes "200".
                return conn.getResponseCode() + "";
            } catch (Exception e) {
                Log.e("HttpUpload", e.toString());
                return "0";
            }
        }
    }
}
