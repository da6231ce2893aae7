package com.drateto.xiangin.desktop.quote.control.notification;

/**
 * Kinds of notification. The style class is added to the notification's content, and the color
 * is used for its title and border.
 */
public enum NotificationType {
    NOTICE("notice", "#2b8ad6");

    private final String styleClass;

    private final String color;

    NotificationType(String styleClass, String color) {
        this.styleClass = styleClass;
        this.color = color;
    }

    String getStyleClass() {
        return styleClass;
    }

    String getColor() {
        return color;
    }
}
