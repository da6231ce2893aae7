/*
 * Shows slides as a carousel of image views at the left, middle and right, plus a fourth view
 * hidden at the right. The constructor downloads every slide image in the background, then builds
 * the views on the JavaFX thread and starts a timer. Each tick runs a 1.5 s timeline that moves
 * every view one position left. When the timeline finishes, the image and view lists are rotated
 * so the next step starts from the same four positions. currentSlideIndex follows the middle slide
 * and drives both the click link and the cursor.
 */
package com.drateto.xiangin.desktop.quote.control;

import com.github.davidmoten.rx.Transformers;
import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.mvp.View;
import com.drateto.ymf.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.effect.PerspectiveTransform;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

public class ImageSlider extends Pane implements View {
	
	/**
	 * Time between step starts; a step runs 1.5 s, so it finishes before the next tick.
	 */
	private static final long ANIMATE_INTERVAL = 5_000;
	
	private final Size imageSize; //图片原始大小
	private final List<SlideVo> slideList; //图片信息列表
	
	/**
	 * Images in display order; each step end moves the first image to the back, so index 3 holds
	 * the image the hidden view takes next.
	 */
	private final List<Image> images; //缓存图片
	/**
	 * Views ordered left, middle, right, hidden; each step end moves the first view to the back.
	 */
	private final List<ImageView> items;
	/**
	 * x offsets for five positions: off-screen left, left, middle, right and hidden right. View k
	 * starts at baseX[k + 1] and moves to baseX[k] during a step.
	 */
	private final int[] baseX;
	/**
	 * Index into slideList of the middle slide; it starts at 1 because view 1 is the middle and
	 * shows image 1.
	 */
	private int currentSlideIndex;
	
	private Subscription subscription;
	
	public ImageSlider(Size prefSize, Size imageSize, List<SlideVo> slideList) {
		this.imageSize = imageSize;
		this.setPrefWidth(prefSize.getWidth());
		this.setPrefHeight(prefSize.getHeight());
		// The four views need four slides, so a shorter list is repeated whole until it has them.
		List<SlideVo> slides = new ArrayList<>(slideList);
		while (!slideList.isEmpty() && slides.size() < 4) {
			slides.addAll(slideList);
		}
		this.slideList = slides;
		this.items = new LinkedList<>();
		this.currentSlideIndex = 1;
		
		// 每个item的位置基准
		this.baseX = new int[5];
		// Sizes are integers here, so the division truncates; e.g. pref width 1000 and image width
		// 600 give baseX = {-100, 0, 200, 400, 550}.
		IntStream.range(0, baseX.length).forEach(idx -> {
			switch (idx) {
			case 0:
				baseX[idx] = -100;
				break;
			case 1:
			case 2:
			case 3:
				baseX[idx] = (idx - 1) * (prefSize.getWidth() - imageSize.getWidth()) / 2;
				break;
			case 4:
				baseX[idx] = baseX[idx - 1] + 150;
				break;
			}
		});
		
		initLinkAction();
		
		this.images = new LinkedList<>();
		// Each image is fetched on an IO thread in list order, with the test host swapped in the
		// URL, and added on the JavaFX thread, so images lines up with slideList. An error is
		// shown and ends the stream, so the completion step that builds the views does not run.
		Observable.from(this.slideList)
		.subscribeOn(Schedulers.io())
		.map(SlideVo::getFullimageurl)
		.map(imageUrl -> imageUrl.replaceAll("http://res-test.example/", "http://upload.example/"))
		.map(url -> Tools.http.getForInputStream(url, null, false))
		.map(Image::new)
		.observeOn(JavaFxScheduler.getInstance())
		.subscribe(images::add, AppUtils::showError, () -> {
			// Views 0..3 take images 0..3, which the repeated list provides; with no slides there
			// is nothing to show.
			if (images.isEmpty()) {
				return;
			}
			// Runs only after every image has arrived, so images 0..3 exist.
			IntStream.range(0, 4).forEach(this::addImageView);
			initImageViews();
			
			// Starts the steps; the first tick fires at once.
			this.onAttach();
		});
	}

	@Override
	public void onAttach() {
		// Ticks arrive on an IO thread and are moved to the JavaFX thread because setupAnimation
		// changes the scene.
		this.subscription = Observable.interval(0, ANIMATE_INTERVAL, TimeUnit.MILLISECONDS, Schedulers.io())
		.observeOn(JavaFxScheduler.getInstance())
		.subscribe(aLong -> setupAnimation())
		;
	}

	@Override
	public void onDetach() {
		// subscription stays null until the images finish loading, so detaching earlier does
		// nothing.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}
	
	private void addImageView(int idx) {
        ImageView imageView = new ImageView();
        imageView.setFitWidth(imageSize.getWidth());
        imageView.setFitHeight(imageSize.getHeight());
        imageView.setY(0);
        imageView.setImage(images.get(idx));
        this.getChildren().add(imageView);
        this.items.add(imageView);
	}
	
	private void initImageViews() {
        // Places views 0..2 at left, middle and right using baseX[idx + 1]. View 3 is parked at
        // the hidden right spot, faded out and at 80 % scale, the same state dismissFrame leaves
        // on a view.
        Observable.from(items).compose(Transformers.mapWithIndex())
        .subscribe(indexedImageView -> { 
            int index = (int) indexedImageView.index();
            ImageView imageView = indexedImageView.value();
            switch (index) {
            case 0:
                imageView.setEffect(effectForLeft(baseX[index + 1]));
                break;//left page
            case 1:
                imageView.setEffect(effectForMiddle(baseX[index + 1]));          
                // The middle view is drawn above its overlapping neighbours.
                imageView.toFront();
                break;//middle page
            case 2:
                imageView.setEffect(effectForRight(baseX[index + 1]));
                break;//right page
            case 3:
            	imageView.setEffect(effectForRight(baseX[index + 1]));
                imageView.setOpacity(0.0);
                imageView.setScaleX(0.8);
                imageView.setScaleY(0.8);
                break;//hidden page
            }
        });
    }

	private void initLinkAction() {
		setOnMouseClicked(event -> {
			// Opens the middle slide's link; a click on a slide without a link does nothing.
			SlideVo slideVo = this.slideList.get(currentSlideIndex);
			if (slideVo != null && !Tools.string.isEmpty(slideVo.getLinkurl())) {
				AppUtils.openXianginUrlInBrowser(slideVo.getLinkurl());
			}
		});
	}
	
    private void setupAnimation() {
    	
    	// The slide in the middle when the step starts; the step's end sets it again for the next.
    	initCursorStyle();
    	
        // A one-shot timeline whose single key frame at 1.5 s holds end values for every moving
        // property; JavaFX animates each one from its current value.
        Timeline timeline = new Timeline();
        timeline.setCycleCount(1);
        
        Collection<KeyValue> keyValues = buildKeyValues();

        // The finish handler resets the layout for the next step. The old left view, now faded at
        // baseX[0], is recycled as the hidden view.
        final KeyFrame frame = new KeyFrame(Duration.millis(1500), "", event -> {
            // Images are rotated first, so get(3) below is the image after the three now visible.
            // E.g. A,B,C,D,E becomes B,C,D,E,A: the views show B, C, D and the recycled view gets
            // E.
            Image firstImage = images.remove(0);
            images.add(firstImage);
            
            ImageView currentFirst = items.remove(0);
            // A fresh transform replaces the one the timeline moved. The view keeps opacity 0 and
            // scale 0.8 from dismissFrame, so it waits hidden until appearFrame.
            currentFirst.setEffect(effectForRight(baseX[4]));
            items.add(currentFirst);
            currentFirst.setImage(images.get(3));
            
            // Follows the middle view, which now shows the next image; it wraps at images.size(),
            // which equals slideList's size once every image has loaded.
            currentSlideIndex++;
            if (currentSlideIndex >= images.size()) {
            	currentSlideIndex = 0;
            }
            // the slide now in the middle sets the cursor until the next step
            initCursorStyle();
            
        }, keyValues);
        timeline.getKeyFrames().add(frame);
        timeline.play();
    }

    private void initCursorStyle() {
    	SlideVo slideVo = this.slideList.get(currentSlideIndex);
		if (slideVo != null && !Tools.string.isEmpty(slideVo.getLinkurl())) {
			this.setStyle("-fx-cursor: hand");
		} else {
			this.setStyle("-fx-cursor: default");
		}
	}

	/**
	 * Builds the end values that move each view one position left. The left view fades and shrinks
	 * toward baseX[0], the middle view tilts into the left spot, the right view flattens into the
	 * middle, and the hidden view fades in at the right spot.
	 */
	private Collection<KeyValue> buildKeyValues() {
        final Collection<KeyValue> keyValues = new ArrayList<>();
        
        Observable.from(items).compose(Transformers.mapWithIndex())
            .subscribe(indexedImageView -> { 
                int index = (int) indexedImageView.index();
                ImageView imageView = indexedImageView.value();
                Collection<KeyValue> transform;
                
                switch (index) {
                case 0:
                    keyValues.addAll(dismissFrame(imageView));
                    // The cast holds because initImageViews and the step end give every view a
                    // PerspectiveTransform.
                    PerspectiveTransform leftEffect = (PerspectiveTransform) imageView.getEffect();
                    transform = transformFrame(leftEffect, effectForLeft(baseX[index]));
                    keyValues.addAll(transform);
                    break;//left page
                case 1:
                	PerspectiveTransform middleEffect = (PerspectiveTransform) imageView.getEffect();
                    transform = transformFrame(middleEffect, effectForLeft(baseX[index]));
                    keyValues.addAll(transform);
                    break;//middle page
                case 2:
                    // Brought to the front at the start, so the view becoming the middle is drawn
                    // over the old middle while they cross.
                    imageView.toFront();
                    PerspectiveTransform rightEffect = (PerspectiveTransform) imageView.getEffect();
                    transform = transformFrame(rightEffect, effectForMiddle(baseX[index]));
                    keyValues.addAll(transform);
                    break;//right page
                case 3:
                	keyValues.addAll(appearFrame(imageView));
                    
                    PerspectiveTransform appearEffect = (PerspectiveTransform) imageView.getEffect();
                    transform = transformFrame(appearEffect, effectForRight(baseX[index]));
                    keyValues.addAll(transform);
                    break;//hidden page
                }
            });
        return keyValues;
    }
    
	private Collection<KeyValue> dismissFrame(final ImageView node) {
        //left item, remove
        final KeyValue opacityKeyValue = new KeyValue(node.opacityProperty(), 0);
        final KeyValue scaleXKeyValue = new KeyValue(node.scaleXProperty(), 0.8);
        final KeyValue scaleYKeyValue = new KeyValue(node.scaleYProperty(), 0.8);
        return Arrays.asList(opacityKeyValue, scaleXKeyValue, scaleYKeyValue);
	}
	
	/**
	 * The key values target the start transform's own properties, so the effect already on the
	 * view is animated. endTransform only supplies the eight corner numbers and is never attached.
	 */
	private Collection<KeyValue> transformFrame(PerspectiveTransform startTransform, final PerspectiveTransform endTransform) {
        final KeyValue ulxKeyValue = new KeyValue(startTransform.ulxProperty(), endTransform.getUlx());
        final KeyValue ulyKeyValue = new KeyValue(startTransform.ulyProperty(), endTransform.getUly());
        final KeyValue urxKeyValue = new KeyValue(startTransform.urxProperty(), endTransform.getUrx());
        final KeyValue uryKeyValue = new KeyValue(startTransform.uryProperty(), endTransform.getUry());
        final KeyValue llxKeyValue = new KeyValue(startTransform.llxProperty(), endTransform.getLlx());
        final KeyValue llyKeyValue = new KeyValue(startTransform.llyProperty(), endTransform.getLly());
        final KeyValue lrxKeyValue = new KeyValue(startTransform.lrxProperty(), endTransform.getLrx());
        final KeyValue lryKeyValue = new KeyValue(startTransform.lryProperty(), endTransform.getLry());
        return Arrays.asList(ulxKeyValue, ulyKeyValue, urxKeyValue, uryKeyValue, llxKeyValue, llyKeyValue, lrxKeyValue, lryKeyValue);
	}

	private Collection<KeyValue> appearFrame(ImageView node) {
        final KeyValue opacityKeyValue = new KeyValue(node.opacityProperty(), 1);
        final KeyValue scaleXKeyValue = new KeyValue(node.scaleXProperty(), 1);
        final KeyValue scaleYKeyValue = new KeyValue(node.scaleYProperty(), 1);
        return Arrays.asList(opacityKeyValue, scaleXKeyValue, scaleYKeyValue);
	}

	/**
	 * Left page: 460 wide starting 40 past baseX. Its left edge spans y 10..210 and its right edge
	 * y 40..180, so it narrows toward the centre.
	 */
	private PerspectiveTransform effectForLeft(final double baseX) {
        final double startX = 40;
        final double width = 460;
        PerspectiveTransform transform = new PerspectiveTransform();
        transform.setUlx(baseX + startX);
        transform.setUly(10.0);
        transform.setUrx(baseX + startX + width);
        transform.setUry(40.0);
        transform.setLlx(baseX + startX);
        transform.setLly(210.0);
        transform.setLrx(baseX + startX + width);
        transform.setLry(180.0);
        Reflection reflection = createReflection();
        transform.setInput(reflection);
        return transform;
    }

    /**
     * Mirror of the left page, anchored to the image's right edge. With image width 600 and baseX
     * 400, x runs from 500 to 960.
     */
    private PerspectiveTransform effectForRight(final double baseX) {
        final double startX = 40;
        final double width = 460;
        PerspectiveTransform transform = new PerspectiveTransform();
        transform.setUlx(baseX + imageSize.getWidth() - startX - width);
        transform.setUly(40.0);
        transform.setUrx(baseX + imageSize.getWidth() - startX);
        transform.setUry(10.0);
        transform.setLlx(baseX + imageSize.getWidth() - startX - width);
        transform.setLly(180.0);
        transform.setLrx(baseX + imageSize.getWidth() - startX);
        transform.setLry(210.0);
        Reflection reflection = createReflection();
        transform.setInput(reflection);
        return transform;
    }

    /**
     * Flat, inset 5 on each side and shifted down 5. With a 600 x 300 image at baseX 200, x runs
     * 205..795 and y runs 5..305.
     */
    private PerspectiveTransform effectForMiddle(final double baseX) {
        final double diff = 5;
        PerspectiveTransform transform = new PerspectiveTransform();
        transform.setUlx(baseX + diff);
        transform.setUly(diff);
        transform.setUrx(baseX + imageSize.getWidth() - diff);
        transform.setUry(diff);
        transform.setLlx(baseX + diff);
        transform.setLly(imageSize.getHeight() + diff);
        transform.setLrx(baseX + imageSize.getWidth() - diff);
        transform.setLry(imageSize.getHeight() + diff);
        Reflection reflection = createReflection();
        transform.setInput(reflection);
        return transform;
    }

    /**
     * Each transform gets its own reflection: 10 % of the image mirrored below, starting at 30 %
     * opacity.
     */
    private Reflection createReflection() {
        Reflection reflection = new Reflection();
        reflection.setFraction(0.1);
        reflection.setTopOpacity(0.3);
        return reflection;
    }

}
