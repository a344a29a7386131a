/*
 * Copies the bytes of one file into another in 8192-byte chunks, creating or truncating the
 * destination; try-with-resources closes both streams even when a read or write throws.
 */
package ru.ixbevex.Knock.MyFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileWork {

    public FileWork() {
    }

    // копирование файла src в dst (dst перезаписывается)
    public void copyfilenew(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
