/*
 * Converts addresses to their names for a JavaFX control and back; an unknown name maps to the
 * first address, so the list must not be empty.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.model.AddressBo;

import java.util.List;

import javafx.util.StringConverter;

class AddressStringConverter extends StringConverter<AddressBo> {
  private final List<AddressBo> addressList;

  AddressStringConverter(List<AddressBo> addressList) {
    this.addressList = addressList;
  }

  @Override
  public String toString(AddressBo object) {
    return object == null ? "" : object.getName();
  }

  /**
   * get(0) is evaluated on every call, even when a name matches.
   */
  @Override
  public AddressBo fromString(String string) {
    return addressList.stream()
        .filter(addressBo -> string.equals(addressBo.getName()))
        .findFirst()
        .orElse(addressList.get(0));
  }
}
