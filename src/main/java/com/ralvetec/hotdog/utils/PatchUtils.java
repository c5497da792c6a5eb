package com.ralvetec.hotdog.utils;

import com.ralvetec.hotdog.bundle.ReactBundleManager;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PatchUtils {

    /**
     * Applies the patch kept for the source version to its zip, writes the target version's zip
     * and unpacks it. False when the source zip or the patch is missing.
     */
    public static boolean applyPatch(String sourceVersion, String targetVersion) throws Exception {
        File source = new File(ReactBundleManager.zipPathPattern.replace("{version}", sourceVersion));
        File diff = new File(ReactBundleManager.diffPathPattern.replace("{version}", sourceVersion));
        if (!source.isFile() || !diff.isFile()) {
            return false;
        }
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        Patch.patch(FileUtils.read(source), FileUtils.read(diff), target);
        diff.delete();
        return ReactBundleManager.getInstance().saveBundleZip(target.toByteArray(), targetVersion);
    }
}
