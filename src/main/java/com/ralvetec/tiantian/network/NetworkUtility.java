package com.ralvetec.tiantian.network;

import android.util.Log;

import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkUtility {
	/**
	 * 下载文件
	 */
	public static boolean downloadFile(String _fileName) {
		// A non-empty file already under CSFactory.questionPath counts as cached and is returned
		// without downloading. A zero-length file is deleted first so the exists check below falls
		// through to a fresh download.
		try {
			String outFileName = CSFactory.questionPath + _fileName;
			File outputFile = new File(outFileName);
			Log.d("downloadFile=", outputFile.exists() + " " + outputFile.length());
			if (outputFile.exists() && outputFile.length() == 0) {
				// 如果文件存在并且长度为0缓存失败
				outputFile.delete();
			}
			if (outputFile.exists()) {
				// 如果文件已经缓存
				return true;
			}
			InputStream myInput = HttpClient.downLoad("http://server.example/data/question/" + _fileName);
			if (myInput == null)
				return false;
			// Open the local file as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			// transfer bytes from the download to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream; the loop also stops if a read returns 0.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (IOException e) {
			e.printStackTrace();
			// A partial file would pass for a cached copy next time.
			new File(CSFactory.questionPath + _fileName).delete();
			return false;
		}

		return true;
	}
}
