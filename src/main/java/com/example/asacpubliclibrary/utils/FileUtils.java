/*
 * Splits a file into fixed-size chunks numbered from 1, and reports for a chunk where its stream
 * starts, how many bytes it holds and whether more chunks follow. The stream from openChunk runs
 * to end of file, so callers read only getChunkLength bytes from it.
 */
package com.example.asacpubliclibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	public static String userDir = System.getProperty("user.dir") + "\\";
	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	public static InputStream openChunk(File in, int size, int chunk)	throws IOException {
		if (chunk > (int) Math.ceil((double) in.length() / size))
			return null;
		FileInputStream fis = new FileInputStream(in);
		fis.skip((long) (chunk - 1) * size);
		return fis;
	}

	/**
	 * Example: a 2500-byte file with size 1000 gives ceil(2.5) = 3 chunks, so chunks 1 and 2
	 * return 1000, chunk 3 returns 2500 - 2000 = 500, and chunk 4 returns -1.
	 */
	public static int getChunkLength(File in, int size, int chunk) {
		int totalChunk = (int) Math.ceil((double) in.length() / size);
		if (chunk > totalChunk)
			return -1;// chunk超出文件满是
		else if (chunk == totalChunk)
			return (int) (in.length() - (double) (chunk - 1) * size);
		else
			return size;
	}

	public static boolean isNotLastChunk(File in, int size, int chunk) {
		int totalChunk = (int) Math.ceil((double) in.length() / size);
		if (chunk > totalChunk || chunk == totalChunk)
			return false;
		else
			return true;
	}

}
