/*
 * Streams an OkHttp response body into a file at the given path in 4 KB chunks and reports success
 * as a boolean. Any IOException, whether from opening the file, reading, writing or closing, turns
 * into a false result instead of being thrown to the caller.
 */
package com.obneno.kaoba.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtil {

    /**
     * 下载文件到本地
     * @param body 下载信息
     * @param filePath 存储路径
     * @return 是否下载成功
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String filePath) {
        try {
            File destinationFile = new File(filePath);

            byte[] fileReader = new byte[4096];

            // contentLength() is -1 when the size is unknown, and the value is used only in the
            // progress log.
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(destinationFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.e("FileUtil", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

}
