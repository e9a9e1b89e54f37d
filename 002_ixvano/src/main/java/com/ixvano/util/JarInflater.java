package com.ixvano.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JARファイル操作.
 */
public class JarInflater {
    /** クローズ. */
    public void close() {
        // After close every accessor throws IllegalStateException; close itself does not check, so
        // a second call reaches closeJar again.
        closeJar(jarPointer);
        openFlag = false;
    }
    
    /**
     * 指定したファイルのサイズを得る.
     * @param path ファイル指定のディレクトリパス
     * @return 指定したファイルのサイズ
     * @throws com.ixvano.lang.IllegalStateException
     * このインスタンスは既にクローズされています
     * @throws NullPointerException
     * pathがnull
     * @throws JarFormatException
     * 不当なJARフォーマット
     */
    public long getSize(String path) throws com.ixvano.lang.IllegalStateException, JarFormatException {
        if (!openFlag) {
            throw new com.ixvano.lang.IllegalStateException("Already closed");
        }
        if (path == null) {
            throw new NullPointerException();
        }
        try {
            return getJarSize(jarPointer, path);
        } catch(Exception e) {
            // Any failure in the native lookup is reported as JarFormatException, which hides the
            // original cause.
            throw new JarFormatException("Invalid JAR format");
        }
    }
    
    /**
     * 指定したファイルのインプットストリームを得る.
     * @param path ファイル指定のディレクトリパス
     * @return 指定したファイルのインプットストリームの参照またはnull(指定したファイルが無いことを表す)
     * @throws com.ixvano.lang.IllegalStateException
     * このインスタンスは既にクローズされています
     * @throws NullPointerException
     * pathがnull
     * @throws JarFormatException
     * 不当なJARフォーマット
     */
    public InputStream getInputStream(String path) throws com.ixvano.lang.IllegalStateException, JarFormatException {
        if (!openFlag) {
            throw new com.ixvano.lang.IllegalStateException("Already closed");
        }
        if (path == null) {
            throw new NullPointerException();
        }
        // Return null if directory is specified.
        if(path.endsWith("/")) {
            return null;
        }
        byte[] content = null;
        try {
            content = getJar(jarPointer, path);
        } catch(Exception e) {
            throw new JarFormatException("Invalid JAR format");
        }
        InputStream is = null;
        // returns the new ByteArrayInputStream instance.
        if(content != null) {
            is = new ByteArrayInputStream(content);
        }
        return is;
    }

    /**
     * パラメータdataで指定された配列のJARファイルインスタンスを生成する.
     * @param data JARファイルのバイト配列
     * @throws NullPointerException
     * dataがnull
     * @throws JarFormatException
     * 不当な形式のjar
     * @see JarFormatException
     */
    public JarInflater(byte[] data) throws JarFormatException {
        if(data == null){
            throw new NullPointerException();
        }
        jarPointer = openJar(data);
        openFlag = true;
    }

    /**
     * パラメータdataで指定されたインプットストリームからJARファイルインスタンスを生成する.
     * ストリームから読み出し可能なデータを全て読み込む。
     * @param data JARファイルのインプットストリーム
     * @throws NullPointerException
     * dataがnull
     * @throws JarFormatException
     * 不当な形式のjar
     * @throws IOException
     * 入出力エラー
     * @see JarFormatException
     */
    public JarInflater(InputStream data) throws JarFormatException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is created before the null check, but nothing is read when data is null.
        if(data == null){
            throw new NullPointerException();
        }
        byte[] jar;
        try {
            // Reads to the end of the stream, so data that has not yet arrived is waited for.
            int b;
            while((b = data.read()) != -1) {
                out.write(b);
            }
            jar = out.toByteArray();
        } catch(Exception e) {
            // Any read failure is rethrown as a plain IOException without the cause.
            throw new IOException("I/O Error");
        }
        jarPointer = openJar(jar);
        openFlag = true;
    }
    
    private native int openJar(byte[] data);
    private native int getJarSize(int jar, String path);
    private native byte[] getJar(int jar, String path);
    private native void closeJar(int jar);
    private int jarPointer;
    private boolean openFlag;
}
