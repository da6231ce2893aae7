package rx.javafx.sources;

import java.util.concurrent.atomic.AtomicLong;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

import rx.Observable;
import rx.subscriptions.JavaFxSubscriptions;

/**
 * Emits a signal after a given duration.
 */
final public class TimerSource {
	
	private TimerSource() {
		// prevent instantiation
	}
	
	/**
	 * Emits an infinite sequence with an ascending Long value starting from 0. Use {@code Observable.take(n)} to reduce its size.
	 * @param duration the timer duration
	 * @return the created Observable instance
	 */
	public static <T> Observable<Long> interval(Duration duration) {
		// Each subscriber gets its own counter and its own timeline, so counts are never shared
		// between subscribers.
		return Observable.create(sub -> {
			AtomicLong value = new AtomicLong();
			
			// The key frame sits at the end of the duration, so value 0 arrives after one full
			// duration and then 1, 2, ... once per cycle.
			Timeline timeline = new Timeline(new KeyFrame(duration, ae -> sub.onNext(value.getAndIncrement())));
			timeline.setCycleCount(Animation.INDEFINITE);
			timeline.play();
			
			// Unsubscribing stops the timeline on the JavaFX thread.
			sub.add(JavaFxSubscriptions.unsubscribeInEventDispatchThread(timeline::stop));							
		});		
	}
}
