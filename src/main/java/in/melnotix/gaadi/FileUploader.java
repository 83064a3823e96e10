/*
 * Sends one file to an HTTP endpoint as a multipart/form-data POST: first a "folder" text part,
 * then the file part named by fileName, then the closing boundary. It runs synchronously on the
 * caller's thread, logs the response code or the failure, and never throws. Whatever happens, the
 * given stream is closed and the connection released.
 */
package in.melnotix.gaadi;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file to the server's upload page, which keeps it as images/<folder>/<fileName>.
 * The upload runs on the calling thread.
 */
public class FileUploader {

    /**
     * The same string must separate the parts in the body and appear in the Content-Type header,
     * or the server cannot split the form.
     */
    private static final String BOUNDARY = "*****FileUploaderBoundary*****";

    private final String uploadUrl;
    private final String fileName;
    private final String folder;

    public FileUploader(String uploadUrl, String fileName, String folder) {
        this.uploadUrl = uploadUrl;
        this.fileName = fileName;
        this.folder = folder;
    }

    /**
     * Sends the stream as a multipart form (fields "folder" and "uploaded_file") and closes it.
     */
    public void upload(FileInputStream fileInputStream) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            // Output has to be enabled before getOutputStream is called, or the request body
            // cannot be written.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"folder\"\r\n\r\n" + folder + "\r\n");
            out.writeBytes("--" + BOUNDARY + "\r\n");
            // After the part headers, a blank line ("\r\n\r\n") must come before the file's raw
            // bytes.
            out.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + fileName + "\"\r\n\r\n");
            byte[] buffer = new byte[8192];
            int read;
            // Copies the stream 8 KB at a time, so a large file is never held in memory whole.
            while ((read = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The two trailing dashes mark the last boundary, which ends the multipart body.
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();

            // Reading the response code sends the request and waits for the server's reply.
            int code = connection.getResponseCode();
            // For codes of 400 and above, HttpURLConnection throws from getInputStream, so the
            // error stream is taken for those. The reply is only opened to log the code and then
            // closed unread.
            try (InputStream reply = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                Log.i("FileUploader", "Upload of " + fileName + ": HTTP " + code);
            }
        } catch (IOException e) {
            // Network and write failures end here, so a failed upload is only logged and the
            // caller is not told.
            Log.e("FileUploader", "Upload of " + fileName + " failed: " + e.getMessage());
        } finally {
            try {
                // The stream is closed even when the upload fails, because the caller hands it
                // over and does not get it back.
                fileInputStream.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
