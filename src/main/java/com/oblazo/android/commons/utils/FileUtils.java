package com.oblazo.android.commons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Common file utils for different use of it
 */
public class FileUtils {

    /**
     * Read file in a string
     *
     * @param urlFile URL of the file to read
     * @return String with contents
     */
    public static String readFile(String urlFile) {
        // Stays null when urlFile is null or any IOException occurs, including a malformed URL.
        // Content read before a failure is dropped.
        String outputString = null;
        try {
            if (urlFile != null) {
                URL url = new URL(urlFile);
                InputStream inputStream = url.openStream();
                try {
                    int bytesRead;
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // Only the bytes actually read in this pass are kept, so a short final
                        // chunk adds no leftover bytes.
                        byteStream.write(buffer, 0, bytesRead);
                    }
                    outputString = byteStream.toString();
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            android.util.Log.e("Error getHTML->", e.getMessage());
        }
        return outputString;
    }
}
