/*
 * Id getter and setter shared by the business object interfaces that extend it.
 */
package com.drateto.xiangin.trans;

public interface IBaseBo {
    void setId(String string);

    String getId();
}
