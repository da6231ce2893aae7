/*
 * Converts spec values to their display text for JavaFX controls and back by exact text match over
 * the given list; the list must not be empty, because the get(0) fallback is evaluated on every
 * call.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.model.goods.AbstractSpecValueBO;

import java.util.List;

import javafx.util.StringConverter;

class AttrValueStringConverter<T extends AbstractSpecValueBO> extends StringConverter<T> {
  private final List<T> values;

  AttrValueStringConverter(List<T> values) {
    this.values = values;
  }

  @Override
  public String toString(T object) {
    return object == null ? "" : object.getDisplay();
  }

  @Override
  public T fromString(String string) {
    // Falls back to the first value when no display text matches.
    return values.stream()
        .filter(value -> string.equals(value.getDisplay()))
        .findFirst()
        .orElse(values.get(0));
  }
}
