/*
 * Maps each quote reference unit type to a fixed integer code and a display label, and resolves
 * codes back to constants, falling back to disable.
 */
package com.drateto.xiangin.desktop.quote.model;

/**
 * 报价参考单位的类型
 */
public enum SignedType {
    SignedFactory(35, "品质工厂"),    // 已签约的客观工厂
    SignedBusiness(25, "普通工厂"),  // 已签约的普通工厂
    FactoryBusiness(30, "本地服务商"),// 本地服务商
    disable(20, "未签约");        // 非本地未签约

    private final int value;
    private final String text;

    SignedType(int val, String text) {
        this.value = val;
        this.text = text;
    }

    public Integer getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * A null or unknown code gives disable; for example, 30 gives FactoryBusiness and 99 gives
     * disable.
     */
    public static SignedType valueOf(Integer val) {
        if (val == null) {
            return disable;
        }
        for (SignedType s : values()) {
            if (s.value == val) {
                return s;
            }
        }
        return disable;
    }
}
