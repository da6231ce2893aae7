/*
 * Defines a JavaFX event for focus changes. ANY sits under Event.ANY, with FOCUS and BLUR as its
 * two subtypes, so a handler registered for ANY receives both. An instance is built from a type
 * alone, or from a type with an explicit source and target.
 */
package com.drateto.xiangin.desktop.quote.control;

import javafx.beans.NamedArg;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * 焦点发生变化的事件
 * 
 */
public class FocusEvent extends Event {

    /**
     * 获取（焦点相关的）所有类型的事件
     */
    public static final EventType<FocusEvent> ANY = new EventType<>(Event.ANY, "FOCUS");

    /**
     * 获得焦点
     */
    public static final EventType<FocusEvent> FOCUS = new EventType<>(ANY, "FOCUS");

    /**
     * 丧失焦点
     */
    public static final EventType<FocusEvent> BLUR = new EventType<>(ANY, "BLUR");

    /**
     * 构造函数
     *
     * @param eventType 以{@link #FOCUS}为例
     */
    public FocusEvent(@NamedArg("eventType") EventType<? extends Event> eventType) {
        // Source and target are left to Event's defaults.
        super(eventType);
    }

    /**
     * 构造函数
     *
     * @param source 事件源
     * @param target 事件的目标对象
     * @param eventType 事件类型
     */
    public FocusEvent(@NamedArg("source") Object source, @NamedArg("target") EventTarget target, @NamedArg("eventType") EventType<? extends Event> eventType) {
        super(source, target, eventType);
    }
}
