/*
 * Provides a JavaFX file upload control that shows one of three panels: an empty drop area, an
 * in-progress panel or a finished panel. A file comes from the chooser dialog or from a drag and
 * drop, is checked by isAcceptableFile, and goes through doStartUpload to an UploaderPresenter,
 * which fires START. Progress arrives through the UploaderView callback onUpload, and the report
 * marked as uploaded stores the file key and switches to the finished panel. The uploadState
 * property and the START, PAUSE, FINISH and DELETE events let outside code follow each change.
 * onAttach must run before any upload action, because it creates the presenter and the layout
 * bindings that onDetach later removes.
 */
package com.drateto.xiangin.desktop.quote.control.uploader;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.OrderFileUtils;
import com.drateto.xiangin.desktop.quote.control.notification.Notification;
import com.drateto.xiangin.desktop.quote.control.notification.NotificationType;
import com.drateto.xiangin.desktop.quote.control.notification.animations.NotificationAnimations;
import com.drateto.xiangin.desktop.quote.model.UploadToken;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.desktop.quote.upload.ResponseInfo;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import rx.Observable;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

public class Uploader extends AnchorPane implements UploaderView {
    /**
     * Config key under which the folder of the last chosen file is stored, so the chooser opens
     * there on a later run.
     */
    private static final String INIT_DIRECTORY = "directory.init";

    /**
     * The three panes are shown one at a time: empty before a file is chosen, uploading while
     * running or paused, and uploaded once finished.
     */
    @FXML
    private Pane uploadEmptyPane;
    @FXML
    private Label uploadEmptyText;
    // 上传中
    @FXML
    private Pane uploadingPane;
    @FXML
    private ProgressBar uploadProgress;
    @FXML
    private Label uploadFilename;
    @FXML
    private Label uploadProgressText;
    @FXML
    private Label uploadSpeed;
    @FXML
    private Button uploadCanceller;
    @FXML
    private Button uploadToggle;
    // 上传完成
    @FXML
    private Pane uploadedPane;
    @FXML
    private Label uploadedFilename;
    @FXML
    private Button uploadedDeleter;


    private String fileChooseTitle = "上传文件";
    private String extensionTitle = "图片;原文件;压缩文件";
    /**
     * Chooser patterns such as *.pdf. extensionSet holds the same entries for lookups and stays
     * null until setExtensions gets a non-empty array, and while it is null every file passes.
     */
    private String[] extensions;
    private Set<String> extensionSet;

    // bean
    private UploaderPresenter presenter;
    /**
     * Built lazily by getFileChooser and then kept, so the title, the filter and the starting
     * folder are fixed when the first dialog opens.
     */
    private FileChooser fileChooser;

    // 上传的文件
    private File selectedFile;
    // 已上传
    private String uploadedFileKey;
    // 上传进度
    private ObjectProperty<ProgressInfo> uploadProgressProperty;

    // 上传状态
    private final ReadOnlyObjectWrapper<UploadState> uploadState =
        new ReadOnlyObjectWrapper<>(this, "uploadState", UploadState.STANDBY);

    public Uploader() {
        this.uploadProgressProperty = new SimpleObjectProperty<>(this, "uploadProgress");
        try {
            URL location = getClass().getResource("uploader.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(location);
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * 初始化界面
     */
    @Override
    public void onAttach() {
        // A new presenter is created on each attach. Every upload action and getUploadToken
        // dereference it, so they fail before onAttach and after onDetach.
        presenter = new UploaderPresenter();
        presenter.attachView(this);

        // The content panes ignore the mouse, so clicks and drags fall through to the nodes
        // beneath them.
        uploadEmptyPane.setMouseTransparent(true);
        uploadingPane.setMouseTransparent(true);
        uploadedPane.setMouseTransparent(true);

        // Tying managed to visible makes a hidden pane give up its layout space, so calling
        // setVisible alone switches panels.
        uploadEmptyPane.managedProperty().bind(uploadEmptyPane.visibleProperty());
        uploadingPane.managedProperty().bind(uploadingPane.visibleProperty());
        uploadedPane.managedProperty().bind(uploadedPane.visibleProperty());

        // The cancel and toggle buttons appear only with the uploading panel. Because their
        // visibility is bound, it cannot be set directly.
        uploadCanceller.managedProperty().bind(uploadingPane.visibleProperty());
        uploadCanceller.visibleProperty().bind(uploadingPane.visibleProperty());

        uploadToggle.managedProperty().bind(uploadingPane.visibleProperty());
        uploadToggle.visibleProperty().bind(uploadingPane.visibleProperty());

        // Only managed is bound for the deleter, which leaves its visibility free for
        // setDeleterVisible and for the state-driven switches.
        uploadedDeleter.managedProperty().bind(uploadedDeleter.visibleProperty());

        // 根据上传状态显示对应面板
        switch (getUploadState()) {
            // The current state picks the panel, so a control reattached after onDetach shows
            // where it left off. A new control is in STANDBY and shows the empty pane.
            case STANDBY:
                uploadEmptyPane.setVisible(true);
                uploadingPane.setVisible(false);
                uploadedPane.setVisible(false);
                uploadedDeleter.setVisible(false);
                break;
            // A paused upload keeps the uploading panel, with the toggle offering to resume.
            case UPLOADING:
            case PAUSED:
                uploadEmptyPane.setVisible(false);
                uploadingPane.setVisible(true);
                uploadedPane.setVisible(false);
                uploadedDeleter.setVisible(false);
                break;
            case UPLOADED:
                uploadEmptyPane.setVisible(false);
                uploadingPane.setVisible(false);
                uploadedPane.setVisible(true);
                uploadedDeleter.setVisible(true);
                break;
            default:
                // do nothing
        }
    }

    /**
     * 分离时释放 presenter 并解除绑定
     */
    @Override
    public void onDetach() {
        // Runs the interface's default detach first, then drops the presenter and lifts each
        // binding made in onAttach. Until the next onAttach, the panes and buttons are no longer
        // driven by visibility.
        UploaderView.super.onDetach();

        // The null check makes a second detach, or a detach without an attach, do nothing here.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }

        uploadEmptyPane.managedProperty().unbind();
        uploadingPane.managedProperty().unbind();
        uploadedPane.managedProperty().unbind();

        uploadCanceller.managedProperty().unbind();
        uploadCanceller.visibleProperty().unbind();

        uploadToggle.managedProperty().unbind();
        uploadToggle.visibleProperty().unbind();

        uploadedDeleter.managedProperty().unbind();
    }

    public void setFileChooseTitle(String fileChooseTitle) {
        this.fileChooseTitle = fileChooseTitle;
    }

    public void setExtensionTitle(String extensionTitle) {
        this.extensionTitle = extensionTitle;
    }

    /**
     * A null or empty array leaves any earlier extensionSet in place. The chooser reads extensions
     * only when it is first built.
     */
    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
        if (extensions != null && extensions.length > 0) {
            this.extensionSet = new HashSet<>(Arrays.asList(this.extensions));
        }
    }

    // #region uploadState 属性
    public final ReadOnlyObjectProperty<UploadState> uploadStateProperty() {
        // Outside code can observe the state, but only this class changes it, through the wrapper.
        return uploadState.getReadOnlyProperty();
    }

    public UploadState getUploadState() {
        return uploadState.get();
    }
    // #endregion

    // #region onStartUpload 事件
    private ObjectProperty<EventHandler<UploadEvent>> onStartUpload =
            new ObjectPropertyBase<EventHandler<UploadEvent>>() {
                @Override
                public Object getBean() {
                    return Uploader.this;
                }

                @Override
                public String getName() {
                    return "onStartUpload";
                }

                @Override
                protected void invalidated() {
                    // Putting the handler into the node's handler table makes fireEvent with START
                    // reach it, and setting null removes it.
                    setEventHandler(UploadEvent.START, get());
                }
            };

    public final ObjectProperty<EventHandler<UploadEvent>> onStartUploadProperty() {
        return onStartUpload;
    }

    public final void setOnStartUpload(EventHandler<UploadEvent> value) {
        onStartUpload.set(value);
    }

    public final EventHandler<UploadEvent> getOnStartUpload() {
        return onStartUpload.get();
    }
    // #endregion

    // #region onStopUpload 事件
    private ObjectProperty<EventHandler<UploadEvent>> onStopUpload =
            new ObjectPropertyBase<EventHandler<UploadEvent>>() {
                @Override
                public Object getBean() {
                    return Uploader.this;
                }

                @Override
                public String getName() {
                    return "onStopUpload";
                }

                @Override
                protected void invalidated() {
                    // This property handles PAUSE, which doStopUpload fires, including when it is
                    // called at the start of doDeleteUpload.
                    setEventHandler(UploadEvent.PAUSE, get());
                }
            };

    public final ObjectProperty<EventHandler<UploadEvent>> onStopUploadProperty() {
        return onStopUpload;
    }

    public final void setOnStopUpload(EventHandler<UploadEvent> value) {
        onStopUpload.set(value);
    }

    public final EventHandler<UploadEvent> getOnStopUpload() {
        return onStopUpload.get();
    }
    // #endregion

    // #region onFinishUpload 事件
    private ObjectProperty<EventHandler<UploadEvent>> onFinishUpload =
            new ObjectPropertyBase<EventHandler<UploadEvent>>() {
                @Override
                public Object getBean() {
                    return Uploader.this;
                }

                @Override
                public String getName() {
                    return "onFinishUpload";
                }

                @Override
                protected void invalidated() {
                    // Handles FINISH, which onUploaded fires after storing the file key, so
                    // getUploadedFileKey already returns it.
                    setEventHandler(UploadEvent.FINISH, get());
                }
            };

    public final ObjectProperty<EventHandler<UploadEvent>> onFinishUploadProperty() {
        return onFinishUpload;
    }

    public final void setOnFinishUpload(EventHandler<UploadEvent> value) {
        onFinishUpload.set(value);
    }

    public final EventHandler<UploadEvent> getOnFinishUpload() {
        return onFinishUpload.get();
    }
    // #endregion

    // #region onDeleteUpload 事件
    private ObjectProperty<EventHandler<UploadEvent>> onDeleteUpload =
            new ObjectPropertyBase<EventHandler<UploadEvent>>() {
                @Override
                public Object getBean() {
                    return Uploader.this;
                }

                @Override
                public String getName() {
                    return "onDeleteUpload";
                }

                @Override
                protected void invalidated() {
                    // Handles DELETE, which is fired once the control is back in STANDBY.
                    setEventHandler(UploadEvent.DELETE, get());
                }
            };

    public final ObjectProperty<EventHandler<UploadEvent>> onDeleteUploadProperty() {
        return onDeleteUpload;
    }

    public final void setOnDeleteUpload(EventHandler<UploadEvent> value) {
        onDeleteUpload.set(value);
    }

    public final EventHandler<UploadEvent> getOnDeleteUpload() {
        return onDeleteUpload.get();
    }
    // #endregion

    // #region text 属性
    public final StringProperty textProperty() {
        // Backed by the text of the empty-pane label, which is shown before a file is chosen.
        return uploadEmptyText.textProperty();
    }
    public final void setText(String value) {
        textProperty().setValue(value);
    }
    public final String getText() {
        return textProperty().getValue();
    }
    // #endregion

    // #region uploadProgress 属性
    public ProgressInfo getUploadProgress() {
        return uploadProgressProperty.get();
    }
    public ReadOnlyObjectProperty<ProgressInfo> uploadProgressProperty() {
        // Returns the writable property typed as read-only. onUpload sets it with each report.
        return uploadProgressProperty;
    }
    // #endregion

    // #region deleter 属性
    public final void setDeleterVisible(boolean value) {
        // Uses the button's own visible property, which doUpload, onUploaded and doPrepareUpload
        // also set, so a value given here lasts only until the next state change.
        uploadedDeleter.visibleProperty().set(value);
    }
    public final boolean isDeleterVisible() {
        return uploadedDeleter.visibleProperty().get();
    }
    public final BooleanProperty deleterVisibleProperty() {
        return uploadedDeleter.visibleProperty();
    }
    // #endregion

    // #region doChooseFile()
    @FXML
    private void doChooseFile() {
        // The dialog blocks until it closes and returns null on cancel, which leaves everything
        // unchanged.
        FileChooser fileChooser = getFileChooser();
        File file = fileChooser.showOpenDialog(getScene().getWindow());
        if (file != null) {
            // 保存初始目录
            this.fileChooser.setInitialDirectory(file.getParentFile());
            // The folder is remembered in the live chooser and in the config before the name
            // check, so it is kept even when the file is then rejected.
            Tools.config.setValue(INIT_DIRECTORY, file.getParent());
            Tools.config.save();

            // 验证文件名
            if (!isAcceptableFile(file)) {
                AppUtils.showMessage("文件名不要包含 #, %, 空格, @, &, 逗号等特殊字符!");
                return;
            }
            // 开始上传
            this.selectedFile = file;
            // selectedFile must be set first, because doUpload reads its name.
            doStartUpload();
        }
    }
    // #endregion

    // #region getFileChooser()
    private FileChooser getFileChooser() {
        if (fileChooser != null) {
            return fileChooser;
        }

        fileChooser = new FileChooser();

        // 标题
        if (Tools.string.isNotEmpty(fileChooseTitle)) {
            fileChooser.setTitle(fileChooseTitle);
        }

        // 扩展名
        if (extensions != null && extensions.length > 0) {
            // A null title becomes "".
            String extensionTitle = Tools.string.nullif(this.extensionTitle, "");
            // All extensions go into a single filter under a single title.
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter(extensionTitle, extensions);
            fileChooser.getExtensionFilters().add(filter);
        }

        // 初始化目录
        String initDirectory = Tools.config.getValue(INIT_DIRECTORY);
        // A missing key, or a folder that no longer exists, leaves the chooser's default folder.
        if (initDirectory != null) {
            File directory = new File(initDirectory);
            if (directory.exists()) {
                fileChooser.setInitialDirectory(directory);
            }
        }

        return fileChooser;
    }
    // #endregion

    // #region doUpload()
    private void doUpload() {
        // The order is: show the uploading panel, drop any earlier result while keeping the chosen
        // file, start the presenter, then set UPLOADING and fire START so handlers see the new
        // state. Resuming after a pause also comes through here with the same file.
        uploadEmptyPane.setVisible(false);
        uploadingPane.setVisible(true);
        uploadedPane.setVisible(false);
        uploadedDeleter.setVisible(false);

        // selectedFile must be non-null here.
        uploadFilename.setText("正在上传: " + selectedFile.getName());

        // Passing false clears only the stored key, after handing it to
        // presenter.deleteUploadResult.
        tryDeleteUploadResult(false);
        presenter.doUpload(selectedFile);
        uploadState.set(UploadState.UPLOADING);

        fireEvent(new UploadEvent(this, this, UploadEvent.START));
    }
    // #endregion

    // #region doFileDragOver()
    @FXML
    private void doFileDragOver(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        // A copy is accepted only if at least one dragged file passes isAcceptableFile. Consuming
        // the event keeps outer nodes from handling the same drag.
        if (dragboard.hasFiles()) {
            boolean hasValidFile = dragboard.getFiles()
                    .stream()
                    .anyMatch(this::isAcceptableFile);
            if (hasValidFile) {
                event.acceptTransferModes(TransferMode.COPY);
            }
        }
        event.consume();
    }
    // #endregion

    // #region doFileDragDropped()
    @FXML
    private void doFileDragDropped(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        boolean hasFiles = dragboard.hasFiles();
        if (hasFiles) {
            // Of several dropped files, only the first acceptable one is uploaded and the rest are
            // ignored.
            dragboard.getFiles()
                    .stream()
                    .filter(this::isAcceptableFile)
                    .findFirst()
                    .ifPresent(file -> {
                        this.selectedFile = file;
                        doStartUpload();
                    });
        }
        // Completion is reported whenever the dragboard had files, even if none of them passed the
        // filter.
        event.setDropCompleted(hasFiles);
        event.consume();
    }
    // #endregion

    // #region File utilities
    private boolean isAcceptableFile(File file) {
        // 避免上传的文件名有空格或特殊字符
        if (file.getName().matches("^.*[#%@&,， ]+.*$")) {
            // A name containing #, %, @, &, an ASCII or full-width comma, or a space anywhere
            // fails; for example, "my file.pdf" and "a,b.png" are both rejected.
            return false;
        }
        // 空集合时接受所有文件
        if (Tools.collection.isEmpty(extensionSet)) {
            return true;
        }
        // 扩展名不区分大小写, 如 "a.PDF" 匹配 "*.pdf"
        String extension = getExtension(file).toLowerCase();
        // Only the file's extension is lowercased, so an entry given to setExtensions as *.PDF
        // matches nothing.
        return extensionSet.contains(extension);
    }

    /**
     * Builds a chooser-style pattern from the last dot onward: report.final.docx gives *.docx,
     * .bashrc gives *.bashrc, and a name with no dot gives *.
     */
    private String getExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return "*";
        }
        return "*" + name.substring(index);
    }
    // #endregion

    // #region doFileDragEntered()
    @FXML
    private void doFileDragEntered(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        boolean hasFiles = dragboard.hasFiles();
        if (hasFiles) {
            // The style class goes on whichever node carries this handler. It is added only once,
            // so repeated enters do not stack it, and doFileDragExited removes it.
            Object source = event.getSource();
            if (source instanceof Node) {
                Node element = (Node) source;
                ObservableList<String> styleClass = element.getStyleClass();
                if (!styleClass.contains("drag-entered")) {
                    styleClass.add("drag-entered");
                }
            }
        }
        event.consume();
    }
    // #endregion

    // #region doFileDragExited()
    @FXML
    private void doFileDragExited(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        boolean hasFiles = dragboard.hasFiles();
        if (hasFiles) {
            Object source = event.getSource();
            if (source instanceof Node) {
                Node element = (Node) source;
                ObservableList<String> styleClass = element.getStyleClass();
                styleClass.remove("drag-entered");
            }
        }
        event.consume();
    }
    // #endregion

    // #region UploaderView 接口
    @Override
    public void onError(Throwable e) {
        // Errors are only shown to the user; the state, the panels and the toggle label stay as
        // they were.
        AppUtils.showError(e);
    }

    @Override
    public void onUpload(ProgressInfo progressInfo) {
        // Every report, including the final one, updates the property, the bar and the labels
        // before the uploaded check.
        uploadProgressProperty.set(progressInfo);
        // 更新进度条
        uploadProgress.setProgress(progressInfo.getPercent());

        // 百分比/已上传大小
        // getPercent is a fraction between 0 and 1. The cast truncates, so 0.456 gives 45.
        int percent = (int) (progressInfo.getPercent() * 100);
        String uploadedSize = OrderFileUtils.toReadableSize(progressInfo.getUploadedSize());
        String speed = OrderFileUtils.toReadableSize(progressInfo.getSpeed());
        String progressText = String.format("已上传: %d%% (%s)", percent, uploadedSize);
        // 更新进度文字
        uploadProgressText.setText(progressText);
        uploadSpeed.setText(String.format("上传速度: %s /s", speed));

        ResponseInfo responseInfo = progressInfo.getResponseInfo();
        // Intermediate reports stop here. The report marked uploaded carries the response whose
        // key names the stored file, and it moves the control to the finished state.
        if (!progressInfo.isUploaded()) {
            return;
        }
        // 获取上传文件key
        uploadedFileKey = responseInfo.response.getString("key");
        onUploaded();
    }
    // #endregion

    // #region 上传动作 - 切换/开始/暂停/结束
    @FXML
    public void doToggleUpload() {
        // The toggle's own label acts as the pause flag. doStartUpload sets the pause text and
        // doStopUpload sets the resume text, so any other text, including the initial one, starts
        // an upload.
        if ("暂停".equals(uploadToggle.getText())) {
            doStopUpload();
        } else {
            doStartUpload();
        }
    }

    public void doStartUpload() {
        // The public entry for both starting and resuming. Either way it restarts through doUpload
        // with the current selectedFile.
        doUpload();
        uploadToggle.setText("暂停");
    }

    public void doStopUpload() {
        // Cancels in the presenter, then sets PAUSED and fires PAUSE. selectedFile and any stored
        // key are kept, so a later start can reuse the file.
        presenter.doCancelUpload();
        uploadToggle.setText("继续");

        uploadState.set(UploadState.PAUSED);
        fireEvent(new UploadEvent(this, this, UploadEvent.PAUSE));
    }

    private void onUploaded() {
        // Order matters for listeners: the panels switch, the result is saved and the notice is
        // shown before UPLOADED is set and FINISH fires.
        uploadingPane.setVisible(false);
        uploadedPane.setVisible(true);
        uploadedDeleter.setVisible(true);
        uploadedFilename.setText(selectedFile.getName());

        // 100毫秒后调整删除按钮位置
        updateDeleterPosition();

        // 保存上传结果
        presenter.saveUploadResult(uploadedFileKey);
        // 显示通知信息
        showNotification();

        uploadState.set(UploadState.UPLOADED);
        fireEvent(new UploadEvent(this, this, UploadEvent.FINISH));
    }

    private void updateDeleterPosition() {
        // Waits 100 ms on an IO thread, then moves the deleter on the JavaFX thread, so the bounds
        // are read after the panel switch rather than at once. The deleter's top anchor goes to
        // the bottom edge of the filename label's parent.
        Observable.timer(100, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(idx -> {
                    Bounds boundsInParent = uploadedFilename.getParent().getBoundsInParent();
                    AnchorPane.setTopAnchor(uploadedDeleter, boundsInParent.getMaxY());
                });
    }

    private void showNotification() {
        // The notice closes by itself after five seconds. Clicking it shows, restores and raises
        // this control's window.
        Notification notification = new Notification();
        notification.setTitle("上传完成");
        notification.setMessage("文件" + selectedFile.getName() + " 已上传完成!");
        notification.setNotificationType(NotificationType.NOTICE);
        notification.setAnimation(NotificationAnimations.POPUP);
        notification.showAndDismiss(Duration.seconds(5));

        notification.setOnAction(event -> {
            Stage stage = (Stage) getScene().getWindow();
            stage.show();
            stage.setIconified(false);
            stage.toFront();
        });
    }

    // #endregion

    // #region doDeleteUpload()
    @FXML
    public void doDeleteUpload() {
        // The sequence is: cancel through doStopUpload, which sets PAUSED and fires PAUSE; delete
        // any stored result and forget the file; reset to STANDBY; then fire DELETE. Listeners
        // therefore see PAUSE before DELETE, even when nothing was running.
        doStopUpload();
        tryDeleteUploadResult(true);
        doPrepareUpload();

        fireEvent(new UploadEvent(this, this, UploadEvent.DELETE));
    }

    public void doPrepareUpload() {
        // Returns to the empty panel and STANDBY and drops the token and the key, but keeps
        // selectedFile and the toggle label. doDeleteUpload clears the file before calling this.
        uploadEmptyPane.setVisible(true);
        uploadingPane.setVisible(false);
        uploadedPane.setVisible(false);
        uploadedDeleter.setVisible(false);

        // 删除 upload token
        presenter.removeUploadToken();
        uploadedFileKey = null;

        uploadState.set(UploadState.STANDBY);
    }
    // #endregion

    // #region tryCancelUpload()
    @FXML
    public void tryCancelUpload() {
        // 本地没有上传文件
        if (getUploadFile() == null) {
            return;
        }

        // Cancelling is handled exactly like deleting; only the dialog text differs from
        // tryDeleteUpload. Without a chosen file, no dialog appears.
        boolean isCancel = AppUtils.showConfirm("您的文件正在上传...", "确定要取消上传?");
        if (isCancel) {
            doDeleteUpload();
        }
    }
    // #endregion

    // #region tryDeleteUpload()
    @FXML
    public void tryDeleteUpload() {
        // 本地没有上传文件
        if (getUploadFile() == null) {
            return;
        }

        boolean isDelete = AppUtils.showConfirm("您的文件已经上传完成, 删除后将无法恢复!", "确定要删除上传结果?");
        if (isDelete) {
            doDeleteUpload();
        }
    }
    // #endregion

    // #region tryDeleteUploadResult()
    private void tryDeleteUploadResult(boolean isCleanSelectedFile) {
        // 1. 云服务: 已有上传任务
        if (uploadedFileKey != null) {
            // A stored key marks a finished upload. It is passed to the presenter for deletion and
            // then cleared, so the same key is never deleted twice.
            presenter.deleteUploadResult(uploadedFileKey);
            uploadedFileKey = null;
        }
        // True only when called from doDeleteUpload. doUpload passes false because it still needs
        // the file.
        if (isCleanSelectedFile) {
            // 2. 缓存: 有被勾选的文件, 清空
            selectedFile = null;
        }
    }
    // #endregion

    // #region Getters
    public File getUploadFile() {
        return selectedFile;
    }

    public String getUploadedFileKey() {
        // Null until the final progress report, and null again after a delete or the start of a
        // new upload.
        return uploadedFileKey;
    }

    public UploadToken getUploadToken() {
        // Delegates to the presenter, so it works only between onAttach and onDetach.
        return presenter.getUploadToken();
    }
    // #endregion
}
