/*
 * Helpers for the app's audio folder on external storage: a mounted check, and methods that build
 * the AudioRecord folder under the storage root, creating it if absent, and return it as a File or
 * as a path string.
 */
package com.qualazo.diary;

import android.os.Environment;

import java.io.File;

public final class StorageUtils {
	
	private static String audioDirPath = "/AudioRecord";
	private static String downloadDirPath = audioDirPath+"/downLoad";
	
    public static boolean isExternalStorageMounted() {
		// True only for the read-write mounted state; read-only or removed storage gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
    /**
	 * 获取音频目录
     */
    public static File getAudioDir() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + audioDirPath);
		// Created on demand with mkdir, which makes only this single folder directly under the
		// storage root.
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

    /**
	 * 录音保存目录
     */
    public static String getRecordDirPath() {
		return getAudioDir().getAbsolutePath();
	}
}
