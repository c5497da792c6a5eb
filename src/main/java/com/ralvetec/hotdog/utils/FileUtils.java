/*
 * File helpers for the hot-update bundles: reading and writing whole files in memory, recursive
 * deletion, the MD5 of a file and unpacking a zip. read and unzip share readAll, which buffers an
 * entire stream, so file size is bounded by memory. write creates missing parent folders, which
 * unzip relies on when an entry's folder has no entry of its own or comes later.
 */
package com.ralvetec.hotdog.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Deletes what lies in dir except the folders of the versions to keep.
     */
    public static void deleteFiles(String dir, List<String> versionsToKeep) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir does not exist or is not a folder; then nothing is
        // deleted.
        if (files != null) {
            for (File file : files) {
                // Matching is by plain name and only at this level: a folder named 1.2 is kept
                // when 1.2 is in the list, and every other file or folder here is removed.
                if (!versionsToKeep.contains(file.getName())) {
                    deleteFile(file);
                }
            }
        }
    }

    public static boolean deleteFile(File file) {
        // Children are deleted first because a folder can only be deleted once empty; for a plain
        // file listFiles is null and it is deleted directly. The result tells only whether the top
        // file was deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Lower-case hex MD5 of the file, or null when it can't be read.
     */
    public static String getFileMd5(File file) throws Exception {
        if (!file.isFile()) {
            return null;
        }
        // Reads the whole file into memory before hashing it.
        return CommonUtils.toHex(MessageDigest.getInstance("MD5").digest(read(file)));
    }

    public static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    public static void write(byte[] data, File file) throws IOException {
        // The result of mkdirs is ignored; a parent that cannot be created shows up as an
        // exception from FileOutputStream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Unpacks the zip's entries into dir.
     */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // readAll stops at the end of the current entry, where ZipInputStream returns
                    // -1, so each file gets exactly its entry's bytes.
                    write(readAll(in), out);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
