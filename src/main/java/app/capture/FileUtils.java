/*
 * File helpers for stream storage: summing a folder's file sizes, deleting a tree, and appending
 * one event line to the current stream's meta.stream file. writeStreamMetadata first opens a new
 * stream named by the current millisecond time, with its event count reset, when StreamingService
 * has none.
 */
package app.capture;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import pro.userx.RemoteFlags;

public final class FileUtils {

    /**
     * Walks the tree breadth first with a queue instead of recursion and sums only file lengths; a
     * plain file gives its own length, and a missing path gives 0.
     */
    public static long directorySize(File directory) {
        if (!directory.exists()) {
            return 0;
        }

        if (!directory.isDirectory()) {
            return directory.length();
        }

        long result = 0;

        LinkedList<File> queue = new LinkedList<>();
        queue.add(directory);

        while (!queue.isEmpty()) {
            File file = queue.remove(0);

            if (!file.exists()) {
                continue;
            }

            File[] files = file.listFiles();

            // Empty or unreadable folders add nothing to the sum.
            if (files == null || files.length == 0) {
                continue;
            }

            for (File child : files) {
                if (child.isDirectory()) {
                    queue.add(child);
                } else {
                    result += child.length();
                }
            }
        }
        return result;
    }

    /**
     * Children are deleted before the folder itself because File.delete fails on a non-empty
     * directory; a missing path is a no-op, and failed deletes are not reported.
     */
    public static void deleteRecursive(String fileOrDirectory) {

        File file = new File(fileOrDirectory);

        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            // listFiles gives null when the listing fails, e.g. the folder was removed meanwhile.
            File[] children = file.listFiles();
            if (children != null) for (File child : children) deleteRecursive(child.getPath());
        }
        file.delete();
    }

    public static boolean writeStreamMetadata(String eventData) {
        if (StreamingService.currentStream == null) {
            StreamingService.currentStream = "" + System.currentTimeMillis();
            StreamingService.eventCount.set(0);
        }

        boolean written = false;
        String streamPath = RemoteFlags.getStoragePath() + "/streams/" + StreamingService.currentStream;

        File folderPath = new File(streamPath);
        // Creates the stream folder and any missing parents on first use, so the writer below can
        // open its file.
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }

        // Opens in append mode so each call adds one newline-terminated line; if writing throws,
        // it logs and returns false.
        try (FileWriter writer = new FileWriter(new File(streamPath, "meta.stream"), true)) {
            writer.write(eventData);
            writer.write("\n");
            writer.flush();
            writer.close();
            written = true;
        } catch (Exception e) {
            Logger2.logErrorDetailed("FileUtils", e.getMessage(), e);
        }
        return written;
    }
}
