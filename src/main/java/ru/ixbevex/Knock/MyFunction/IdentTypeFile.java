/*
 * Guesses a MIME type for a file path, trying the platform content probe first and then the file
 * name's extension.
 */
package ru.ixbevex.Knock.MyFunction;

import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class IdentTypeFile {
    private final String LOG_TAG="MyLogs [IdentTypeFile]";

    public String getTypeFile(String fileName){
        String fileType=null;
        File file=new File(fileName);
        try {
            // Files.probeContentType is available only from API 26; on older releases the
            // extension lookup is the only source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                fileType = Files.probeContentType(Paths.get(file.getPath()));
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);

            // This runs only when the probe returned nothing. If the probe threw IOException
            // instead, the catch skips this step and null is returned.
            if (fileType == null && extension != null) {
                fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                // An extension unknown to MimeTypeMap gets a made-up type: "rec.voice" gives
                // "audio/voice", and "data.xyz" gives "application/xyz".
                if (fileType == null) {
                    if (fileName.contains(".voice")) {
                        fileType = "audio/voice";
                    } else {
                        fileType = "application/" + extension;
                    }
                }
            }
        } catch (IOException exception){
            Log.e(LOG_TAG, "ERROR: Unable to determine file type for " + fileName + " due to exception " + exception);
        }
        return fileType;
    }
}
