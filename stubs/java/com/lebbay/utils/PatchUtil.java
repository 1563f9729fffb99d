/*
 * Stand-in for the app maker's patch library (com.lebbay.utils, not published): bspatch through
 * io.sigpipe:jbsdiff, writing newPath from oldPath and the bsdiff patch at patchPath.
 */
package com.lebbay.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchUtil {
    /** Returns 0 when the new file was written, -1 when the patch could not be applied. */
    public static int patch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
