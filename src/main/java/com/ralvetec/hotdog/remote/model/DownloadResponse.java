/*
 * Carries the downloaded bytes; data stays null when the download failed.
 */
package com.ralvetec.hotdog.remote.model;

public class DownloadResponse {
    public byte[] data;
}
