/*
 * Holds the file-name patterns for order files and turns a byte count into a readable size with
 * one decimal place.
 */
package com.drateto.xiangin.desktop.quote;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 订单文件工具类
 */
public class OrderFileUtils {

    public static final String[] EXTENSIONS = new String[]{
            "*.jpg", "*.jpeg", "*.png", "*.tif",
            "*.dwt", "*.dwg", "*.dws", "*.dxf",
            "*.psd", "*.ai", "*.rar", "*.zip", "*.cdr",
            "*.eps", "*.pdf",
    };
    private static final int KB = 1024;

    /**
     * Input is in bytes and is shown in the largest of KB, MB or GB that keeps the value below
     * 1024, never in bytes. For example, 500 gives "0.5 KB", 1536 gives "1.5 KB" and 1572864 gives
     * "1.5 MB".
     */
    public static String toReadableSize(double size) {
        NumberFormat sizeFormat = new DecimalFormat("0.0");

        double kb = size / KB;
        if (kb < KB) {
            return sizeFormat.format(kb) + " KB";
        }
        double mb = kb / KB;
        if (mb < KB) {
            return sizeFormat.format(mb) + " MB";
        }

        double gb = mb / KB;
        return sizeFormat.format(gb) + " GB";
    }

}
