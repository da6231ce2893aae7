/*
 * Drives the order dialog's uploader through its states, each step confirmed by its warning box.
 * It tries submitting with no file, deletes a finished upload, cancels a paused one, then pauses
 * and resumes one to the end. It then toggles the agreement box, submits, and checks that the
 * order dialog closes and a payment dialog opens its page. Finally, the order list on the server
 * must name the big file with its exact size. A single uploader serves every step, so each step
 * waits for STANDBY before the next drop.
 */
package com.drateto.xiangin.desktop.quote.screen.ordercreation;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.control.dialog.DialogScreen;
import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.control.uploader.Uploader;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class OrderCreationTest {

    @Test
    void uploadsPausesCancelsDeletesThenOrdersAndOpensThePayment(@TempDir File dir) throws Exception {
        // an upper-case extension is accepted as well
        File small = new File(dir, "card.PDF"), big = new File(dir, "poster.pdf");
        Files.write(small.toPath(), "%PDF-1.4 card".getBytes());
        // setLength makes a file of 32 << 20 = 33554432 bytes without writing any content; the
        // same count appears later on the order list and as 32.0 MB in the progress label.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(32 << 20);
        }
        OrderCreationScreen order = Fx.orderDialog();
        Uploader uploader = (Uploader) order.lookup("#orderUploader");
        Fx.click(order, "提交订单");
        assertEquals("请上传印刷文件！", Fx.answer("确定"));

        // delete an uploaded file
        Fx.drop(order, small, false);
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.UPLOADED);
        Fx.click(order, "删除");
        // Deleting a finished upload asks first; confirming returns the uploader to STANDBY with
        // no key.
        assertEquals("您的文件已经上传完成, 删除后将无法恢复!", Fx.answer("确定"));
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.STANDBY);
        assertNull(uploader.getUploadedFileKey());

        // cancel a paused upload
        Fx.drop(order, big, true);
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.PAUSED);
        Fx.click(order, "取消");
        assertEquals("您的文件正在上传...", Fx.answer("确定"));
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.STANDBY);
        // Cancelling clears the file as well as the key.
        assertNull(uploader.getUploadFile());

        // pause, resume to the end
        Fx.drop(order, big, true);
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.PAUSED);
        Fx.click(order, "继续");
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.UPLOADED);
        // The label shows the percentage and the size, with 33554432 bytes shown as 32.0 MB.
        assertEquals("已上传: 100% (32.0 MB)", Fx.on(() -> ((Label) order.lookup("#uploadProgressText")).getText()));

        CheckBox agreement = (CheckBox) order.lookup("#orderAgreement");
        // The first fire unticks the agreement, which must disable the submit button; the second
        // fire ticks it again.
        Fx.run(agreement::fire);
        assertTrue(Fx.on(() -> order.lookup("#orderCreationBtn").isDisabled()));
        Fx.run(agreement::fire);
        Fx.click(order, "提交订单");

        DialogScreen payment = Fx.window(DialogScreen.class);
        assertEquals("订单支付", Fx.on(payment::getTitle));
        // By the time the payment dialog is found, the order dialog's window is no longer showing.
        assertFalse(Fx.on(() -> order.getScene().getWindow().isShowing()));
        WebView page = (WebView) payment.lookup("#webView");
        String text = "document.body.innerText";
        // The document may still be loading, so the check waits for it to exist before running the
        // script; the page must name the supplier.
        assertTrue(Fx.waitFor(() -> page.getEngine().getDocument() != null && page.getEngine().executeScript(text).toString().contains("优印品质工厂")));
        // The order list is fetched straight from the server, outside any WebView.
        String orders = Tools.http.getForString(VMFilePath.AllOrderScreen.getFullPath(true, null), null, false);
        assertTrue(orders.contains("poster.pdf (33554432 字节"), orders);

        // A link inside the payment page must close the dialog's own window.
        Fx.clickInPage(page, "关闭窗口");
        Fx.waitFor(() -> !payment.getScene().getWindow().isShowing());
    }
}
