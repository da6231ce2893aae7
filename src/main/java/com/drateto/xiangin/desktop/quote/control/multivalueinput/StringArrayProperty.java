/*
 * Stores the control's value as a String array whose length follows an inputCount property,
 * resizing it on each count change. setValue merges only the entries that fit the current length
 * and stores a new array only when one of them differs; getValue returns a copy, so outside code
 * changes the stored array only through setValue.
 */
package com.drateto.xiangin.desktop.quote.control.multivalueinput;

import com.drateto.ymf.util.Tools;

import java.util.stream.IntStream;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class StringArrayProperty extends SimpleObjectProperty<String[]> {
    public StringArrayProperty(Object bean, String name, IntegerProperty inputCount) {
        super(bean, name);
        String[] valueArr = new String[inputCount.getValue()];
        set(valueArr);
        inputCount.addListener((observable, oldCountValue, newCountValue) -> {
            int oldCount = oldCountValue.intValue();
            int newCount = newCountValue.intValue();
            if(oldCount == newCount) return;
            String[] newValue = new String[newCount];
            // Leading entries survive a resize: [a, b, c] going from count 3 to 2 becomes [a, b],
            // and then to 4 becomes [a, b, null, null].
            System.arraycopy(get(), 0, newValue, 0, Math.min(oldCount, newCount));
            set(newValue);
        });
    }

    @Override
    public void setValue(String[] newValue) {
        String[] oldValue = get();
        boolean hasNotEqualsInput = IntStream.range(0, Math.min(oldValue.length, newValue.length))
            .anyMatch(idx -> !Tools.string.isEquals(oldValue[idx], newValue[idx]));
        // Example: stored [a, b, c] with new [a, x] gives [a, x, c]; new [a, b] or an empty array
        // changes nothing and notifies no listener.
        if(!hasNotEqualsInput) return;
        // A fresh array is built, so the stored reference changes and listeners are notified.
        String[] value = copyOf(oldValue);
        System.arraycopy(newValue, 0, value, 0, Math.min(oldValue.length, newValue.length));
        set(value);
    }

    @Override
    public String[] getValue() {
        String[] value = get();
        // The copy keeps callers, including the skin's text listeners, from altering the stored
        // array in place.
        return copyOf(value);
    }

    private String[] copyOf(String[] arr) {
        String[] value = new String[arr.length];
        System.arraycopy(arr, 0, value, 0, value.length);
        return value;
    }
}
