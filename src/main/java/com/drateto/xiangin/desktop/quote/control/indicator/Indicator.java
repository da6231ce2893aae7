/*
 * Busy indicator, built from indicator.fxml, that spins the whole pane by rotating it in steps. A
 * Timeline of circleNum key frames, one every 100 ms, drives the pane's rotate property through a
 * StepInterpolator and repeats without end. The timeline is built lazily by whichever comes first,
 * attachment to a parent or play(). stop() halts it once it exists.
 */
package com.drateto.xiangin.desktop.quote.control.indicator;

import com.drateto.xiangin.desktop.quote.control.StepInterpolator;

import java.io.IOException;
import java.net.URL;
import java.util.stream.IntStream;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class Indicator extends Pane {
    
    private Timeline animation;
    
    /**
     * Number of steps per turn; the angle of each step is 360 divided by this count, using integer
     * division.
     */
    private int circleNum = 12;
    
    public Indicator() {
        try {
            URL resource = getClass().getResource("indicator.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();
            
            // The timeline is built on the first attach to a parent and kept after that, so stop()
            // always reaches the one that plays.
            parentProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    onAttach();
                } else {
                    onDetach();
                }
            });
            
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }
    
    private void onAttach() {
        if (animation == null) {
            setupAnimation();
        }
    }
    
    private void setupAnimation() {
        Interpolator interpolator = new StepInterpolator();
        DoubleProperty rotateProperty = rotateProperty();
        // With 12 steps this is 30 degrees. A count that does not divide 360 leaves the turn
        // short: 7 gives 51, so the last frame stops at 357.
        int unitAngle = 360 / circleNum;
        KeyFrame[] keyFrames = new KeyFrame[circleNum];
        IntStream.range(0, circleNum).forEach(idx -> {
            int index = idx + 1;
            KeyValue keyValue = new KeyValue(rotateProperty, unitAngle * index, interpolator);
            // Frame idx sits at (idx+1)*100 ms with angle (idx+1)*unitAngle. With 12 steps that
            // runs from 30 degrees at 100 ms up to 360 at 1200 ms, one full turn per 1.2 s cycle.
            keyFrames[idx] = new KeyFrame(
                    Duration.millis(index * 100),
                    keyValue
            );
        });
        animation = new Timeline(keyFrames);
        // Repeats until stop() is called; without this the pane would turn once and halt.
        animation.setCycleCount(Timeline.INDEFINITE);
    }
    
    private void onDetach() {
    }
    
    public void play() {
        // Allows playing before the indicator has a parent; a later attach keeps the timeline
        // built here.
        if (animation == null) {
            setupAnimation();
        }
        animation.play();
    }
    
    public void stop() {
        // A stop before any play or attach finds no timeline and does nothing.
        if (animation != null) {
            animation.stop();
        }
    }
}
