package com.drateto.xiangin.desktop.quote;

import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBox;
import com.drateto.xiangin.desktop.quote.control.uploader.Uploader;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.xiangin.desktop.quote.screen.ordercreation.OrderCreationScreen;

import com.sun.javafx.application.HostServicesDelegate;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;
import com.sun.javafx.tk.Toolkit;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import stub.QuoteServer;

/**
 * Test support: starts the server stand-in and the program itself ({@link QuoteApplication} on a
 * primary stage) once per test JVM, and drives the JavaFX thread the way a user would.
 */
public final class Fx {

    private static Stage primaryStage;

    private Fx() {}

    /** The primary stage of the running program, started on first use. */
    public static synchronized Stage app() throws Exception {
        if (primaryStage == null) {
            QuoteServer.start(8380);
            CompletableFuture<Stage> started = new CompletableFuture<>();
            Platform.startup(() -> {
                // Tests hide and show windows; the toolkit must outlive them.
                Platform.setImplicitExit(false);
                Stage stage = new Stage();
                new QuoteApplication().start(stage);
                started.complete(stage);
            });
            primaryStage = started.get(30, TimeUnit.SECONDS);
        }
        return primaryStage;
    }

    /** The main screen, logging in as the stand-in's user when the login screen is shown. */
    public static MainScreen login() throws Exception {
        Stage stage = app();
        if (!(on(() -> stage.getScene().getRoot()) instanceof MainScreen)) {
            Parent loginScreen = on(() -> stage.getScene().getRoot());
            type(loginScreen, "#loginUsername", "test");
            type(loginScreen, "#loginPassword", "123456");
            click(loginScreen, "登录");
        }
        return (MainScreen) waitFor(() -> stage.getScene().getRoot() instanceof MainScreen ? stage.getScene().getRoot() : null);
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T on(Callable<T> call) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return call.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable action) throws Exception {
        on(() -> {
            action.run();
            return null;
        });
    }

    /** Polls on the JavaFX thread until the supplier gives a value other than null or false. */
    public static <T> T waitFor(Supplier<T> supplier) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            T value = on(supplier::get);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Sets the text of the input the selector finds under root. */
    public static void type(Parent root, String selector, String text) throws Exception {
        run(() -> ((TextInputControl) root.lookup(selector)).setText(text));
    }

    /** Fires the button (or link) with this text under root, later than any message box it opens. */
    public static void click(Parent root, String text) throws Exception {
        ButtonBase button = (ButtonBase) waitFor(() -> find(root, text));
        Platform.runLater(button::fire);
    }

    /** The first visible labeled node with this text under root, or null. */
    public static Labeled find(Parent root, String text) {
        for (Node node : root.lookupAll("*")) {
            if (node instanceof Labeled && text.equals(((Labeled) node).getText()) && node.isVisible()) {
                return (Labeled) node;
            }
        }
        return null;
    }

    /** The open window whose scene root is of this type. */
    public static <T extends Parent> T window(Class<T> type) throws Exception {
        return type.cast(waitFor(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && type.isInstance(w.getScene().getRoot()))
                .map(w -> w.getScene().getRoot())
                .findFirst().orElse(null)));
    }

    /** Waits for a message box, answers it with the button of this text, and gives its header. */
    public static String answer(String buttonText) throws Exception {
        MsgBox msgBox = window(MsgBox.class);
        String header = on(msgBox::getHeaderText);
        click(msgBox, buttonText);
        waitFor(() -> msgBox.getScene() == null || !msgBox.getScene().getWindow().isShowing());
        return header;
    }

    private static List<String> browsed;

    /**
     * The URLs the program has asked the browser to open since the first call; from then on they
     * are only recorded here, none is opened.
     */
    public static synchronized List<String> browsed() throws Exception {
        if (browsed == null) {
            List<String> urls = new CopyOnWriteArrayList<>();
            Field delegate = HostServices.class.getDeclaredField("delegate");
            delegate.setAccessible(true);
            delegate.set(AppUtils.getApplication().getHostServices(), new HostServicesDelegate() {
                @Override public String getCodeBase() { return ""; }
                @Override public String getDocumentBase() { return ""; }
                @Override public void showDocument(String uri) { urls.add(uri); }
            });
            browsed = urls;
        }
        return browsed;
    }

    /** Clicks the node with the primary button, later than any message box it opens. */
    public static void mouseClick(Node node) {
        Platform.runLater(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
    }

    /** Quotes the first goods of the home screen and opens the order dialog of its first price row. */
    public static OrderCreationScreen orderDialog() throws Exception {
        MainScreen main = login();
        click(main, "报价");
        click(main, "标准名片");
        waitFor(() -> main.lookup(".quote-craft-item") != null && !main.lookup("#mainIndicatorPane").isVisible());
        click(main, "立即报价");
        click(waitFor(() -> (Parent) main.lookup("#quotePriceList > *")), "立即下单");
        return window(OrderCreationScreen.class);
    }

    /**
     * Drops the file on the upload area under root, as a drag from the desktop does. With pause,
     * 暂停 is pressed at the upload's first progress report.
     */
    public static void drop(Parent root, File file, boolean pause) throws Exception {
        run(() -> {
            Node area = root.lookup(".upload-area");
            Uploader uploader = (Uploader) area.getParent();
            if (pause) {
                uploader.uploadProgressProperty().addListener(new ChangeListener<Object>() {
                    @Override
                    public void changed(ObservableValue<?> value, Object old, Object progress) {
                        value.removeListener(this);
                        ((Button) find(uploader, "暂停")).fire();
                    }
                });
            }
            // a local clipboard that offers COPY, as a drag source does
            TKClipboard local = Toolkit.getToolkit().createLocalClipboard();
            Dragboard dragboard = DragboardHelper.createDragboard((TKClipboard) Proxy.newProxyInstance(Fx.class.getClassLoader(),
                    new Class<?>[] {TKClipboard.class}, (proxy, method, args) ->
                            method.getName().equals("getTransferModes") ? Set.of(TransferMode.COPY) : method.invoke(local, args)));
            DragboardHelper.setDataAccessRestriction(dragboard, false);
            dragboard.setContent(Map.of(DataFormat.FILES, List.of(file)));
            DragEvent over = new DragEvent(DragEvent.DRAG_OVER, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, area, null);
            Event.fireEvent(area, over);
            if (over.isAccepted()) {
                Event.fireEvent(area, new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0, TransferMode.COPY, null, area, null));
            }
        });
    }

    /** The web view under root once it has loaded a page whose address holds path. */
    public static WebView page(Parent root, String path) throws Exception {
        return waitFor(() -> {
            WebView view = (WebView) root.lookup("#webView");
            return view != null && view.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
                    && view.getEngine().getLocation().contains(path) ? view : null;
        });
    }

    /** Clicks the page's button or link of this text, as a user does. */
    public static void clickInPage(WebView view, String text) throws Exception {
        run(() -> view.getEngine().executeScript("[...document.querySelectorAll('button, a')].find(e => e.textContent == '" + text + "').click()"));
    }
}
