/*
 * Defines the event that an upload control fires, with four event types that all descend from ANY.
 * A handler registered for ANY therefore receives START, PAUSE, FINISH and DELETE alike. Both
 * constructors pass straight to Event; the three-argument form is the one that also records the
 * source and the target.
 */
package com.drateto.xiangin.desktop.quote.control.uploader;

import javafx.beans.NamedArg;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

public class UploadEvent extends Event {

    /**
     * Acts as a supertype for all upload event types.
     */
    public static final EventType<UploadEvent> ANY =
            new EventType<>(Event.ANY, "UPLOAD");

    public static final EventType<UploadEvent> START =
            new EventType<>(ANY, "START");

    public static final EventType<UploadEvent> PAUSE =
            new EventType<>(ANY, "PAUSE");

    public static final EventType<UploadEvent> FINISH =
            new EventType<>(ANY, "FINISH");

    public static final EventType<UploadEvent> DELETE =
            new EventType<>(ANY, "DELETE");

    public UploadEvent(@NamedArg("eventType") EventType<? extends Event> eventType) {
        super(eventType);
    }

    public UploadEvent(@NamedArg("source") Object source,
                       @NamedArg("target") EventTarget target,
                       @NamedArg("eventType") EventType<? extends Event> eventType) {
        super(source, target, eventType);
    }
}
