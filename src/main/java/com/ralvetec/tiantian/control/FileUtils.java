/*
 * Static helpers that write and read files as raw bytes, Java-serialized objects or text. Read and
 * write failures are caught and reported through a false or null result rather than thrown, and
 * saveObject throws when given null arguments. release closes the stream types that the writers
 * and readers pass to it and logs any failure to close.
 */
package com.ralvetec.tiantian.control;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;

public class FileUtils {

    private static final String TAG = "FileUtil";

    public static boolean saveFile(String filePath, byte[] content) {
        // Wraps the path in a File and hands off to the File overload.
        return saveFile(new File(filePath), content);
    }

    public static boolean saveFile(File file, byte[] content) {
        // External storage must be mounted, even when the path points elsewhere; otherwise it
        // returns false without writing.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        if (file == null) {
            return false;
        }
        // A null array counts as success: nothing is written and any existing file stays as it
        // was.
        if (content == null || content.equals("")) {
            return true;
        }
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream replaces an existing file's contents. The parent folder must
            // already exist, or FileNotFoundException makes the method return false.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(content);
            bos.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            // release closes the buffered stream, which flushes it, whether or not the write
            // succeeded.
            if (bos != null)
                release(bos);
        }
        return true;
    }

    /**
     * Serializes obj into file after creating its parent folders. It returns false on any write
     * error, including an obj that isn't Serializable.
     */
    public static boolean saveObject(File file, Object obj) {
        if (file == null || obj == null) {
            throw new IllegalArgumentException("file and obj params should not be null.");
        }
        // file must have a parent path, because getParentFile would otherwise return null here.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // release does nothing for an ObjectOutputStream, so the close calls below are what
            // close both streams. A failed close is printed, not returned.
            if (oos != null)
                release(oos);
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 加载对象
     */
    public static Object loadObject(File file) {
        // Returns null for a null or missing file, for any read or class-lookup failure, and also
        // when the file holds a serialized null, so callers can't tell these cases apart.
        Object obj = null;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                obj = ois.readObject();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (ClassNotFoundException e) {
                return null;
            } finally {
                // release closes the ObjectInputStream. The closes below repeat that and also
                // close the file stream, which covers the case where ois was never created.
                if (ois != null)
                    release(ois);
                try {
                    if (ois != null)
                        ois.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Closes only a BufferedOutputStream or an ObjectInputStream; null and any other object are
     * ignored. A failed close is logged, not thrown.
     */
    public static void release(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof BufferedOutputStream) {
            try {
                ((BufferedOutputStream) obj).close();
            } catch (IOException ioex) {
                Log.e(TAG, ioex.getMessage(), ioex);
            }
        } else if (obj instanceof ObjectInputStream) {
            try {
                ((ObjectInputStream) obj).close();
            } catch (IOException ioex) {
                Log.e(TAG, ioex.getMessage(), ioex);
            }
        }
    }

    /**
     * 以字节为单位读取文件
     *
     * @param fileName 文件的名
     */
    public static byte[] readFileByBytes(String fileName) {
        // Reads 1024-byte chunks into a growing buffer until read returns no bytes. For example, a
        // 2500-byte file is read as 1024, 1024 and 452 bytes, and then the loop stops. Returns
        // null if the file can't be opened or read.
        byte[] data = null;
        byte[] buffer = new byte[1024];
        try {
            InputStream in = new FileInputStream(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int number = in.read(buffer, 0, buffer.length);
                if (number > 0) {
                    baos.write(buffer, 0, number);
                    continue;
                } else {
                    break;
                }
            }
            in.close();
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 以字符为单位读取文件
     *
     * @param fileName 文件名
     */
    public static byte[] readFileByChars(String fileName) {
        // Decodes the file one char at a time with the platform default charset, then encodes the
        // text back with the same charset. It returns null on any exception and prints a line to
        // standard output before reading.
        File file = new File(fileName);
        Reader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            System.out.println("以字符为单位读取文件内容，一次读一个字节：");
            // 一次读一个字符
            reader = new InputStreamReader(new FileInputStream(file));
            int tempchar;
            while ((tempchar = reader.read()) != -1) {
                sb.append((char) tempchar);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString().getBytes();
    }

    /**
     * 以字符为单位读取文件
     *
     * @param fileName 文件名
     */
    public static String readFileStr(String fileName) {
        // Decodes char by char with the default charset, as readFileByChars does, but returns a
        // String. It returns null on an I/O error such as a missing file.
        File file = new File(fileName);
        Reader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new InputStreamReader(new FileInputStream(file));
            int tempbyte;
            while ((tempbyte = reader.read()) != -1) {
                sb.append((char) tempbyte);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
