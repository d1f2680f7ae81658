/*
 * Encrypts and decrypts images and strings through native methods in the aesutil library, which is
 * loaded once when the class initializes. The Java side only moves bytes. It compresses a Bitmap
 * to PNG or JPEG bytes before encryptByteArray, or reads a file and hands it to decryptByteArray
 * before ImageUtil decodes it. Results are written to disk and followed by a media refresh, and
 * isEncryptImage returns a state that is compared against the STATE_ constants.
 */
package com.galvito.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galvito.baselib.BaseApplication;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 加密解密的工具类
 */
public class EncryptUtils {

    static {
        // Must run before any native method is called; if the library cannot be loaded, the class
        // cannot be used.
        System.loadLibrary("aesutil");
    }

    /**
     * Results returned by isEncryptImage; only STATE_IMAGE_FILE is tested in this class.
     */
    public final static int STATE_FILE_ERROR = -1;
    public final static int STATE_AUTHORITY_ERROR = -1000;
    public final static int STATE_ENCRYPT_IMAGE = 0;
    public final static int STATE_IMAGE_FILE = 1;

    //网络加密
    public static final int getEncryptHttpVer() {
        return 2;
    }

    //TCP加密
    public static final int getEncryptTcpVer() {
        return 1;
    }

    //图片加密
    public static final int getEncryptPicVer() {
        return 0;
    }


    public static Bitmap loadEncryptBitmap(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            return loadEncryptBitmap(context, new File(filePath));
        }
        return null;
    }

    public static Bitmap loadEncryptBitmap(Context context, File filePath) {

        byte[] bytes = FileIOUtils.readFile2BytesByChannel(filePath);

        // Null bytes, a null decryption result or any exception all end in a null return.
        if (null != bytes) {
            try {

                byte[] srcByte = decryptByteArray(context, bytes);

                if (null != srcByte) {
                    return ImageUtil.decodeByteArray(srcByte, 0, srcByte.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //保存加密图片
    public static boolean saveEncryptBitmap(Context context, Bitmap bmp, String filePath) {
        if (!TextUtils.isEmpty(filePath))
            return saveEncryptBitmap(context, bmp, new File(filePath));
        return false;
    }


    //保存加密图片
    public static boolean saveEncryptBitmap(Context context, Bitmap bmp, File file) {
        if (null != bmp && null != file) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Only a .png name, in any letter case, keeps PNG; every other name is written as
            // JPEG.
            if (file.getName().toLowerCase().endsWith(".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩到原来的100%
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩到原来的80%
            }

            // The Bitmap's own dimensions go to the native encoder along with the compressed
            // bytes.
            byte[] dstByte = encryptByteArray(context, baos.toByteArray(), bmp.getWidth(), bmp.getHeight());

            if (null != dstByte) {
                boolean fis = FileIOUtils.writeFileFromBytesByStream(file, dstByte);

                // Runs the media refresh for the path whether or not the write succeeded.
                SDCardUtils.refreshScanFile(BaseApplication.getAppContext(), file.getAbsolutePath());

                return fis;
            }
        }
        return false;
    }


    /**
     * 加密文件
     */
    public static boolean encryptBitmapFile(Context context, File srcFile, File dstFile) {

        if (ImageUtil.isImageFile(srcFile)) {

            // Encryption proceeds only when the native check returns STATE_IMAGE_FILE; any other
            // state returns false.
            int state = isEncryptImage(context, srcFile.getAbsolutePath());

            if (STATE_IMAGE_FILE == state) {

                // Unlike saveEncryptBitmap, this encrypts the original file bytes as they are,
                // without recompression.
                byte[] bmpBytes = FileIOUtils.readFile2BytesByChannel(srcFile);

                BitmapFactory.Options op = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcFile.getAbsolutePath(), op); //获取尺寸信息

                byte[] dstBytes = encryptByteArray(context, bmpBytes, op.outWidth, op.outHeight);
                if (null != dstBytes) {
                    // Removes any existing destination before writing the encrypted bytes.
                    FileUtils.delete(dstFile);
                    boolean fis = FileIOUtils.writeFileFromBytesByStream(dstFile, dstBytes);
                    SDCardUtils.refreshScanFile(BaseApplication.getAppContext(), dstFile.getAbsolutePath());
                    return fis;
                }
            }
        }
        return false;
    }


    /********************************* 算法处理 *****************************************/


    //默认的秘钥加密
    public static native String encryptStr(Context context, String str);

    //默认秘钥解密
    public static native String decryptStr(Context context, String str);

    //创建秘钥
    public static native String createSecretKey(Context context, String keyIndex);

    // 判断这个图片是否是加密的图片
    public static native int isEncryptImage(Context context, String filePath);

    //加密图片
    private static native byte[] encryptByteArray(Context context, byte[] strInput, int imgW, int imgH);

    //解密图片
    private static native byte[] decryptByteArray(Context context, byte[] bmpSrc);

}
