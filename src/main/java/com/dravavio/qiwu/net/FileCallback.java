/*
 * Streams a response body into the file name under folder dir, overwriting any file of that name,
 * and hands that File to onSuccess.
 */
package com.dravavio.qiwu.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

// 下载文件: 响应内容保存为 dir 下的 name
public abstract class FileCallback extends AbsCallback<File> {

    private final String dir;
    private final String name;

    public FileCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        File folder = new File(dir);
        // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream below
        // throws and the download fails.
        folder.mkdirs();
        File file = new File(folder, name);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the body, and only the n bytes actually read are
            // written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
