/*
 * Cycles one ImageView through a list of image URLs on a timer. start checks the view and
 * settings, then schedules this object on a shared pool with a fixed delay. Each run loads the
 * current image once, caches it, hands it to the JavaFX thread and advances the index. stop
 * cancels the schedule; close also drops the view, URLs and cached images, after which start
 * throws.
 */
package com.drateto.xiangin.desktop.quote.control;

import com.drateto.ymf.YMException;
import com.drateto.ymf.util.Tools;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 轮播图：播放时间不能小于100毫秒（程序考虑以0.1秒为单位）；播放速度固定；无淡入淡出效果；无过渡效果；
 * 
 */
public class SlideImage implements Runnable {

    private ImageView imageView;

    private int millisecond;

    private String[] imageUrls;

    private Image[] images;

    private static final int POOL_SIZE = 5;

    /**
     * One five-thread pool is shared by all instances, so close() releases only its own instance.
     * Its threads are daemons and never keep the application running.
     */
    private static final ScheduledExecutorService pools = Executors.newScheduledThreadPool(POOL_SIZE, runnable -> {
        Thread thread = new Thread(runnable, "SlideImage");
        thread.setDaemon(true);
        return thread;
    });

    private Future<?> future;

    private int index;

    public static boolean isFileSource(String url) {
        if (Tools.string.isEmpty(url)) {
            return false;
        }
        String fs = url.toLowerCase();
        return fs.startsWith("file://");
    }

    public SlideImage(ImageView view, int millisecond, String[] images) {
        this.imageView = view;
        this.millisecond = millisecond;
        this.imageUrls = images;
        this.index = 0;
    }

    /**
     * 开始运行轮播
     * 
     * @return 是否已在运行
     */
    public boolean start() {
        if (isRun()) {
            return true;
        }
        if (this.imageView == null || this.imageView.isDisable() || this.imageView.isDisabled()) {
            throw new YMException("imageView无效，不能启动轮播");
        }
        // Requires at least 100 ms between images and at least two URLs.
        if (this.millisecond < 100 || Tools.collection.isEmpty(imageUrls) || imageUrls.length <= 1) {
            throw new YMException("轮插时间不能小于100毫秒，或者图片数必须要多张");
        }
        // There is no initial delay, so the first image shows at once; each delay counts from the
        // end of the previous run.
        this.future = pools.scheduleWithFixedDelay(this, 0, this.millisecond,
                TimeUnit.MILLISECONDS);
        return true;
    }

    public void stop() {
        stop(false);
    }

    public void close() {
        stop(true);
    }

    private void stop(boolean release) {
        if (isRun()) {
            // cancel(true) may interrupt a run in progress.
            this.future.cancel(true);
        }
        if (release) {
            this.imageView = null;
            this.imageUrls = null;
            if (this.images != null) {
                for (int i = 0; i < this.images.length; i++) {
                    this.images[i] = null;
                }
            }
        }
    }

    /**
     * 判断轮播图是否运行
     * @return 是否运行, 被取消或因异常结束的轮播不算
     */
    public boolean isRun() {
        return this.future == null ? false : !this.future.isDone();
    }

    @Override
    public void run() {
        if (this.imageView == null || this.imageView.isDisable() || this.imageView.isDisabled()) {
            stop(true);
            // Throwing ends the fixed-delay schedule, since the executor runs no further repeats
            // after an exception; the future becomes done and isRun turns false.
            throw new YMException("imageView无效，不能继续轮播");
        }
        final int length = imageUrls.length;
        if (this.images == null) {
            this.images = new Image[length];
        }
        // The previous run leaves index past the end and it is wrapped here; e.g. with three URLs
        // it goes 0, 1, 2, then 3 resets to 0.
        if (this.index >= length) {
            this.index = 0;
        }
        if (this.images[index] == null) {
            String url = imageUrls[index];
            boolean isFile = isFileSource(url);
            // Non-file URLs are looked up with Class.getResource, so a path without a leading
            // slash is relative to this class's package.
            this.images[index] = isFile ? new Image(url) : new Image(SlideImage.class.getResource(url).toExternalForm());
        }
        // The view is changed on the JavaFX thread, as a view in a live scene must be.
        final ImageView view = this.imageView;
        final Image image = this.images[index];
        Platform.runLater(() -> view.setImage(image));
        this.index++;
    }
}
