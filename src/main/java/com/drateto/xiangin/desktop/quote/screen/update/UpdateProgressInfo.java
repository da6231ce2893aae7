/*
 * Holds the download fraction, computed once as read/total; a zero total yields 0 instead of
 * dividing. Example: 512 of 2048 bytes gives 0.25.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

class UpdateProgressInfo {
    private final double percent;

    UpdateProgressInfo(long readLength, long totalLength) {
        percent = calcPercent(readLength, totalLength);
    }

    /**
     * 计算百分比
     */
    private double calcPercent(long readLength, long totalLength) {
        if (totalLength == 0) {
            return 0f;
        }
        return readLength * 1.0 / totalLength;

    }

    double getPercent() {
        return percent;
    }
}
