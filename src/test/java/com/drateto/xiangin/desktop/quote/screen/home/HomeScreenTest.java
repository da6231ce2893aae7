/*
 * Drives the home screen: the menu tags and their goods, the style of the selected tag, a banner
 * click that opens its link through the redirect page, and an ImageSlider filling four views from
 * two slides. The second test checks that SlideImage sets its images on the JavaFX thread and that
 * a slideshow started after another is closed still changes its image.
 */
package com.drateto.xiangin.desktop.quote.screen.home;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.control.ImageSlider;
import com.drateto.xiangin.desktop.quote.control.SlideImage;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HomeScreenTest {

    /** The texts of the labels or buttons in the pane, once it holds the expected ones. */
    private static void waitForTexts(MainScreen main, String pane, String... texts) throws Exception {
        // Compares the texts in order, polling through Fx.waitFor until they match or time runs
        // out; every child must be Labeled or the cast fails.
        Fx.waitFor(() -> ((Pane) main.lookup(pane)).getChildren().stream()
                .map(node -> ((Labeled) node).getText()).collect(Collectors.toList()).equals(List.of(texts)));
    }

    @Test
    void menuStartsWithHotGoodsEachTagShowsItsGoodsAndTheBannerOpensItsLink() throws Exception {
        MainScreen main = Fx.login();
        Fx.click(main, "报价");
        // 热门推荐 is expected first, with its goods shown before any tag is picked.
        waitForTexts(main, "#homeMenuPane", "热门推荐", "名片", "包装");
        waitForTexts(main, "#homeGoodsPane", "标准名片", "包装盒");

        // The menu tags react to mouse clicks, so mouseClick is used instead of click, which fires
        // a button.
        Fx.mouseClick(Fx.find(main, "包装"));
        waitForTexts(main, "#homeGoodsPane", "包装盒");
        Fx.mouseClick(Fx.find(main, "名片"));
        waitForTexts(main, "#homeGoodsPane", "标准名片", "窄版双面名片");
        // Only the chosen tag is expected to carry the selected style class.
        assertEquals("名片", Fx.on(() -> ((Labeled) main.lookup(".home-menu-item-selected")).getText()));

        // the slide in the middle opens through the server's redirect page
        Node slider = Fx.waitFor(() -> {
            Node node = main.lookup("#homeBannerPane > *");
            // Waits for the slider to hold all four of its views.
            return node instanceof ImageSlider && ((Pane) node).getChildren().size() == 4 ? node : null;
        });
        List<String> browsed = Fx.browsed();
        // Counts the URLs recorded before the banner click, so the first new one can be read.
        int opened = browsed.size();
        Fx.mouseClick(slider);
        // Waits for the first URL added after the click.
        String url = Fx.waitFor(() -> browsed.size() > opened ? browsed.get(opened) : null);
        assertTrue(url.startsWith("http://127.0.0.1:8380/xiangin/appproject/desktopquote/redirectScreen.ac?sessionid="), url);
        // the second slide starts in the middle and the third moves in after the first step
        String redirect = url.substring(url.indexOf("&redirect=") + 10);
        // Either of these two links can be the middle one, depending on whether the slider has
        // already made its first step.
        assertTrue(List.of("supplier/supplierInfo.ac?supplierid=F0001", "outlet/help/infor.ac?id=01&code=00001").stream()
                .map(link -> URLEncoder.encode(link, StandardCharsets.UTF_8)).anyMatch(redirect::equals), redirect);

        // two slides are repeated to fill the four views
        List<SlideVo> two = ApiClient.get().findBannerList().flatMap(new JsonResultFlatFunc<List<SlideVo>>()).toBlocking().first().subList(0, 2);
        // The slider is built on the JavaFX thread because it is a node.
        ImageSlider small = Fx.on(() -> new ImageSlider(new Size(780, 225), new Size(579, 204), two));
        // The two slides are expected to be repeated to give four views.
        Fx.waitFor(() -> small.getChildren().size() == 4);
        // onDetach is called by hand because this slider is never put in a scene.
        Fx.run(small::onDetach);
    }

    @Test
    void slideshowsShareTheirPoolAndShowImagesOnTheFxThread() throws Exception {
        // Starts the program, so the JavaFX thread exists.
        Fx.app();
        String[] icons = {"/com/drateto/xiangin/desktop/quote/res/xiangin/16.png", "/com/drateto/xiangin/desktop/quote/res/xiangin/24.png"};
        ImageView view = new ImageView();
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        // Records, for each image change, whether it ran on the JavaFX thread.
        view.imageProperty().addListener(image -> onFxThread.add(Platform.isFxApplicationThread()));
        SlideImage closed = new SlideImage(new ImageView(), 100, icons), shown = new SlideImage(view, 100, icons);
        closed.start();
        // The first slideshow is closed right after starting, before the second one starts.
        closed.close();
        shown.start();
        // Two recorded changes show that the second slideshow ran on its own.
        Fx.waitFor(() -> onFxThread.size() >= 2);
        shown.close();
        // Each change is expected to have run on the JavaFX thread.
        assertFalse(onFxThread.contains(false));
    }
}
