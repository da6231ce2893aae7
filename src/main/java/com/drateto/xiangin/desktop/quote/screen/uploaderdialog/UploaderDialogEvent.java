/*
 * A JavaFX event type with two payload fields; the constructor sets only source, target and type,
 * so the file and key stay null until their setters run before the event is fired.
 */
package com.drateto.xiangin.desktop.quote.screen.uploaderdialog;

import java.io.File;

import javafx.beans.NamedArg;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * Fired by UploaderDialogScreen when OK is pressed after an upload, carrying the uploaded file and
 * its key.
 */
public class UploaderDialogEvent extends Event {

	/**
	 * Its supertype is Event.ANY, so a handler added for Event.ANY also receives this event.
	 */
	public static final EventType<UploaderDialogEvent> OK = new EventType<>(Event.ANY, "UPLOADER_DIALOG_OK");

	private File uploadFile;
	private String uploadedFileKey;

	public UploaderDialogEvent(@NamedArg("source") Object source,
							   @NamedArg("target") EventTarget target,
							   @NamedArg("eventType") EventType<? extends Event> eventType) {
		super(source, target, eventType);
	}

	public File getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getUploadedFileKey() {
		return uploadedFileKey;
	}

	public void setUploadedFileKey(String uploadedFileKey) {
		this.uploadedFileKey = uploadedFileKey;
	}
}
