/*
 * Decodes images from files or byte arrays capped to a maximum size (800 by 800 unless given), and
 * saves Bitmaps as image files, directly or through EncryptUtils. Decoding reads the bounds first,
 * picks an integer sample size from the ratio of the longer side to its limit, then scales the
 * sampled Bitmap to exact target dimensions. Saves pick PNG for a .png name and JPEG otherwise,
 * then trigger a media refresh through SDCardUtils. Decode errors are printed and give null;
 * caught write errors give false.
 */
package com.galvito.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galvito.baselib.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工具类, 把相关的操作提取出来, 用于处理那种需要优化的图片
 */
public class ImageUtil {

    private ImageUtil() {

    }

    /**
     * 默认的分辨率
     */
    private static final int MAX_WIDTH = 800;
    private static final int MAX_HEIGHT = 800;

    /**
     * 获取 用默认的分辨率进行压缩后的图片;
     *
     * @param srcPath : 原图的路径
     */
    public static Bitmap decodeFile(String srcPath) {
        return decodeFile(srcPath, MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 从内存中获取图片
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return decodeByteArray(data, offset, length, MAX_WIDTH, MAX_HEIGHT);
    }


    /**
     * 获取压缩后的图片
     *
     * @param srcPath   原图片路径
     * @param maxWidth  想要获取的最大宽度
     * @param maxHeight 相要获取的最大高度
     * @return 压缩后的图片
     */
    public static Bitmap decodeFile(String srcPath, int maxWidth, int maxHeight) {

        Bitmap out = null;

        try {
            BitmapFactory.Options op = new BitmapFactory.Options();

            //设置只解析Bitmap的边长信息
            op.inJustDecodeBounds = true;
            //得到Bitmap的边长信息
            BitmapFactory.decodeFile(srcPath, op);

            // If the bounds decode fails, outWidth and outHeight are -1, the else branch runs, and
            // the full decode returns null as well.
            int w = op.outWidth;
            int h = op.outHeight;

            if (w > maxWidth || h > maxHeight) {
                // Example: a 2000x1500 file with 800x800 limits gives be = 2.5; inSampleSize
                // becomes 2, which decodes about 1000x750, and the scale step below yields exactly
                // 800x600.
                float be = 1; //be：缩放比例，1表示原比例
                //如果宽度大的话根据宽度固定大小缩放
                if (w >= h && w > maxWidth) {
                    be = (float) w / (float) maxWidth;
                } else if (w <= h && h > maxHeight) {
                    //如果高度高的话根据高度固定大小缩放
                    be = (float) h / (float) maxHeight;
                }

                if (be < 1)
                    be = 1;

                // inSampleSize takes only integers and the decoder rounds it to a power of two, so
                // a ratio such as 1.5 decodes at full size and the exact reduction is left to
                // createScaledBitmap.
                op.inSampleSize = (int) be;// 设置缩放比例
                op.inJustDecodeBounds = false;
                Bitmap decodeFile = BitmapFactory.decodeFile(srcPath, op);

                // The target size comes from the unsampled bounds, so the longer side lands on its
                // limit: 1200x1600 with 800x800 limits gives be = 2.0 and 600x800.
                int desWidth = (int) (w / be);
                int desHeight = (int) (h / be);//最终缩放的宽度和高度

                // Scales the sampled Bitmap to the target with filtering; a null sample throws,
                // the exception is caught, and the method returns null.
                out = Bitmap.createScaledBitmap(decodeFile, desWidth, desHeight, true);
            } else {
                // Already within limits, so it decodes at full size with no scaling.
                out = BitmapFactory.decodeFile(srcPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return out;
    }

    /**
     * 从内存中获取图片
     *
     * @param offset   暂不支持
     * @param length   暂不支持
     * @param maxWidth  想要获取的最大宽度
     * @param maxHeight 相要获取的最大高度
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, int maxWidth, int maxHeight) {

        Bitmap out = null;

        try {
            BitmapFactory.Options op = new BitmapFactory.Options();

            //设置只解析Bitmap的边长信息
            op.inJustDecodeBounds = true;
            //得到Bitmap的边长信息
            BitmapFactory.decodeByteArray(data, 0, data.length, op);

            int w = op.outWidth;
            int h = op.outHeight;

            //如果当前获取到图片的分辨率大于想要获取的分辨率就进行删减
            if (w > maxWidth || h > maxHeight) {
                float be = 1; //be：缩放比例，1表示原比例
                //如果宽度大的话根据宽度固定大小缩放
                if (w >= h && w > maxWidth) {
                    be = (float) w / (float) maxWidth;
                } else if (w <= h && h > maxHeight) {
                    //如果高度高的话根据高度固定大小缩放
                    be = (float) h / (float) maxHeight;
                }

                if (be < 1)
                    be = 1;

                op.inSampleSize = (int) be;// 设置缩放比例
                op.inJustDecodeBounds = false;
                Bitmap decodeFile = BitmapFactory.decodeByteArray(data, 0, data.length, op);

                int desWidth = (int) (w / be);
                int desHeight = (int) (h / be);//最终缩放的宽度和高度

                out = Bitmap.createScaledBitmap(decodeFile, desWidth, desHeight, true);
            } else {
                out = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return out;
    }

    /**
     * 判断文件是否是图片
     *
     * @param file 要判断的文件
     * @return 是否是图片
     */
    public static boolean isImageFile(File file) {
        // Only an existing regular file ending in .jpg, .jpeg or .png, in any case, counts; the
        // contents are not inspected.
        if (file != null && file.exists() && file.isFile()) {
            String fileName = file.getName().toLowerCase();
            return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
        }
        return false;
    }

    /**
     * 把文件的路径转换成文件, 使用默认的分辨率进行压缩保存为图片
     *
     * @param srcPath : 原图的路径
     * @param dstDir  : 存放压缩后的图片文件夹
     */
    public static void saveAsPicture(String srcPath, String dstDir) {
        // The boolean result of the overload is discarded here.
        saveAsPicture(srcPath, dstDir, MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 把文件的路径转换成文件, 按照指定的分辨率压缩保存为图片
     *
     * @param srcPath : 原图的路径
     * @param dstDir  : 存放压缩后的图片文件夹
     */
    public static boolean saveAsPicture(String srcPath, String dstDir, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeFile(srcPath, maxWidth, maxHeight);

        if (bitmap != null) {
            try {
                String fileName = new File(srcPath).getName();
                // The output keeps the source file name, so a file with that name in dstDir is
                // overwritten.
                File dirFile = new File(dstDir, fileName);
                FileOutputStream fos = new FileOutputStream(dirFile); //文件输出流
                // The extension test ignores case; any name that does not end in .png, including
                // unknown ones, is written as JPEG.
                if (fileName.toLowerCase().endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 质量压缩到原来的100%
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);// 质量压缩到原来的80%
                }
                fos.flush();
                fos.close();

                // The media refresh runs only after the stream is flushed and closed.
                SDCardUtils.refreshScanFile(BaseApplication.getAppContext(), dirFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }


    /**
     * 把文件的路径转换成文件, 使用默认的分辨率进行压缩保存为加密图片
     *
     * @param context ： 上下文
     * @param srcPath : 原图的路径
     * @param dstDir  : 存放压缩后的图片文件夹
     */
    public static boolean saveAsPictureAndEncrypt(Context context, String srcPath, String dstDir) {
        return saveAsPictureAndEncrypt(context, srcPath, dstDir, MAX_WIDTH, MAX_HEIGHT);
    }

    /**
     * 把文件的路径转换成文件, 按照指定的分辨率压缩保存为加密图片
     *
     * @param context   ： 上下文
     * @param srcPath   : 原图的路径
     * @param dstDir    : 存放压缩后的图片文件夹
     * @param maxWidth  : 最大的宽度
     * @param maxHeight : 最大的高度
     */
    public static boolean saveAsPictureAndEncrypt(Context context, String srcPath, String dstDir, int maxWidth, int maxHeight) {
        // Decoding and resizing match saveAsPicture; only the write goes through
        // EncryptUtils.saveEncryptBitmap, which also recompresses according to the extension.
        Bitmap bitmap = decodeFile(srcPath, maxWidth, maxHeight);

        if (bitmap != null) {
            String fileName = new File(srcPath).getName();
            return EncryptUtils.saveEncryptBitmap(context, bitmap, new File(dstDir, fileName));
        }

        return false;
    }


    // 把 Bitmap 保存成图片
    public static boolean saveImage(Bitmap bitmap, String dir, String fileName) {
        if (bitmap != null && !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(fileName)) {
            // An empty dir or fileName returns false before any File is built.
            return saveImage(bitmap, new File(dir, fileName));
        }
        return false;
    }

    // 把 Bitmap 保存成图片
    public static boolean saveImage(Bitmap bitmap, File saveFile) {
        if (bitmap != null && saveFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(saveFile); //文件输出流

                if (saveFile.getName().toLowerCase().endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 质量压缩到原来的100%
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);// 质量压缩到原来的80%
                }

                fos.flush();
                fos.close();

                SDCardUtils.refreshScanFile(BaseApplication.getAppContext(), saveFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

}
