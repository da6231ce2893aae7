/*
 * Runs a 32 MiB upload from the order screen through the rest of the client UI. The upload must
 * first be paused, then sent to the background with the "后台上传" button, which hides the order
 * window. The main window's upload bar then has to show the file name, and clicking the bar opens
 * the transfer list with one uploading row. Closing and reopening that list, then resuming, must
 * carry the upload to UPLOADED and move its row to the uploaded tab. Finally, closing the order
 * window after confirming the deletion prompt must clear both the bar and the uploaded tab.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.control.dialog.DialogScreen;
import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.xiangin.desktop.quote.screen.ordercreation.OrderCreationScreen;

import java.io.File;
import java.io.RandomAccessFile;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class BackgroundUploadTest {

    /**
     * Counts the direct children of the first node under list that matches the selector; a
     * selector with no match makes lookup return null and the cast or call fail.
     */
    private static int rows(Parent list, String pane) {
        return ((Parent) list.lookup(pane)).getChildrenUnmodifiable().size();
    }

    @Test
    void minimizedUploadShowsInTheMainWindowAndTheTransferList(@TempDir File dir) throws Exception {
        File big = new File(dir, "poster.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 32 << 20 is 33,554,432 bytes; setLength grows the new empty file to that size
            // without the test writing any data.
            file.setLength(32 << 20);
        }
        OrderCreationScreen order = Fx.orderDialog();
        Fx.drop(order, big, true);
        Fx.waitFor(() -> order.getUploadState() == UploadState.PAUSED);
        Fx.click(order, "后台上传");
        Fx.waitFor(() -> !order.getScene().getWindow().isShowing());

        MainScreen main = Fx.login();
        // The bar node is looked up once here, so the later visibility checks read this same node.
        Node bar = main.lookup("#mainUploadInfo");
        Fx.waitFor(() -> bar.isVisible() && ((Label) main.lookup("#mainUploadFilename")).getText().equals("正在上传: poster.pdf"));
        Fx.mouseClick(bar);
        DialogScreen list = Fx.window(DialogScreen.class);
        assertEquals("传输列表", Fx.on(list::getTitle));
        // Exactly one row is required: the single background upload started above.
        assertEquals(1, Fx.on(() -> rows(list, "#uploadingPane")));

        // the hidden list is shown again with new rows and follows the upload to its end; the old row
        // no longer listens
        Label oldRow = (Label) list.lookup("#uploadingPane #itemProgressText");
        // The text is read from a row of the list before it is hidden, so it can be compared with
        // the same row after the upload finishes.
        String paused = Fx.on(oldRow::getText);
        Fx.click(list, "×");
        Fx.waitFor(() -> !list.getScene().getWindow().isShowing());
        Fx.mouseClick(bar);
        Fx.waitFor(() -> list.getScene().getWindow().isShowing());
        // lookup returns the first matching button; with one uploading row, that is the toggle of
        // the resumed upload.
        Fx.run(() -> ((Button) list.lookup("#itemUploadToggle")).fire());
        Fx.waitFor(() -> order.getUploadState() == UploadState.UPLOADED);
        Fx.waitFor(() -> rows(list, "#uploadingPane") == 0);
        assertEquals(paused, Fx.on(oldRow::getText));
        // Index 1 is the second tab of the pane; the next check reads the file name label inside
        // #uploadedPane.
        Fx.run(() -> ((TabPane) list.lookup("#uploadPane")).getSelectionModel().select(1));
        assertEquals("文件名称: poster.pdf", Fx.on(() -> ((Label) list.lookup("#uploadedPane #itemFilename")).getText()));

        Fx.click(list, "查看");
        Fx.waitFor(() -> order.getScene().getWindow().isShowing());
        Fx.click(order, "×");
        // The expected prompt says the file has finished uploading and that closing the window
        // deletes the uploaded file; the check after it requires the bar hidden and the uploaded
        // pane emptied.
        assertEquals("您的文件已经上传完成, 关闭窗口将删除上传的文件!", Fx.answer("确定"));
        Fx.waitFor(() -> !bar.isVisible() && rows(list, "#uploadedPane") == 0);
        Fx.click(list, "×");
        Fx.waitFor(() -> !list.getScene().getWindow().isShowing());
    }
}
