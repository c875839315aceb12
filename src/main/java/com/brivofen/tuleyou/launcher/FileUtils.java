/*
 * Reads and writes the channel and room pair as one UTF-8 text file in the root of external
 * storage; the management dialog in Utils is what saves it.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;

public class FileUtils {

    private static File chRoomFile() {
        return new File(Environment.getExternalStorageDirectory(), Constant.CH_ROOM + ".txt");
    }

    //"channel&room"
    public static String getFileStr(Context context) {
        // Any failure, such as a missing file, gives an empty string, and trim drops a trailing
        // newline.
        try {
            return new String(Files.readAllBytes(chRoomFile().toPath()), "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static void saveFileStr(Context context, String str) {
        try {
            Files.write(chRoomFile().toPath(), str.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d("err", e.toString());
        }
    }
}
