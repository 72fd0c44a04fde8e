/*
 * Stream helper that copies an input stream into a file in 8192-byte chunks.
 */
package com.sytelin.chat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Common {

    /**
     * Copies the whole stream into the file and closes both.
     */
    public static void copy(InputStream in, FileOutputStream out) throws IOException {
        try (InputStream input = in; FileOutputStream output = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Only the count read on this pass is written, since the last chunk is usually
                // shorter than the buffer.
                output.write(buffer, 0, read);
            }
        }
    }
}
