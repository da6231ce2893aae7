/*
 * Stand-in for the JavaFX 8 internal class com.sun.javafx.scene.control.skin.BehaviorSkinBase,
 * which later JavaFX releases removed. It keeps only the members the project's skins use, built on
 * the public SkinBase of JavaFX 21. Not part of JavaFX.
 */
package com.sun.javafx.scene.control.skin;

import com.sun.javafx.scene.control.behavior.BehaviorBase;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;

/**
 * A skin that owns a behavior and reports property changes of the control by name.
 */
public abstract class BehaviorSkinBase<C extends Control, BB extends BehaviorBase<C>> extends SkinBase<C> {
    /**
     * The behavior installs its own input handlers on the control when it is created.
     */
    private BB behavior;

    protected BehaviorSkinBase(final C control, final BB behavior) {
        super(control);
        this.behavior = behavior;
    }

    public final BB getBehavior() {
        return behavior;
    }

    /**
     * Calls {@link #handleControlPropertyChanged(String)} with the given reference each time the
     * property changes. SkinBase removes the listener on dispose.
     */
    protected final void registerChangeListener(ObservableValue<?> property, String reference) {
        registerChangeListener(property, observable -> handleControlPropertyChanged(reference));
    }

    /**
     * Hook for subclasses; the base skin reacts to no property itself.
     */
    protected void handleControlPropertyChanged(String propertyReference) {
    }

    @Override
    public void dispose() {
        if (behavior != null) {
            behavior.dispose();
            behavior = null;
        }
        super.dispose();
    }
}
