/*
 * Stand-in for the real print-quote server's web pages; it is not the real server. Plain HTML made
 * from the session's data (balance, orders, cart, the order being paid). Payment and recharge are
 * billing: the pages show the amounts and stay unpaid.
 */
package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import static stub.QuoteServer.obj;
import static stub.QuoteServer.str;
import static stub.QuoteServer.yuan;

/** The pages of {@link QuoteServer}: the client's web screens, and the pages it opens in the browser. */
class Pages {
    private static final String SCREEN = "/appproject/desktopquote/";
    private static final String ORDER_HEAD = "订单号 商品 规格/工艺 供应商 款数 金额(元) ", ORDER_KEYS = "orderNo goods attrs supplier quantity $total ";
    private final QuoteServer server;

    Pages(QuoteServer server) {
        this.server = server;
    }

    /** The page at path (under the context), or null when there is none. */
    String page(String path, Map<String, String> p, HttpExchange ex) {
        if (path.equals("/outlet/help/infor.ac")) {
            JsonObject help = server.data.getAsJsonObject("help").getAsJsonObject(p.getOrDefault("code", ""));
            return help == null ? null : html(str(help, "title"), "<p>" + h(str(help, "text")) + "</p>", null);
        }
        if (path.equals("/supplier/supplierInfo.ac")) {
            JsonObject s = server.byId.get(p.getOrDefault("supplierid", ""));
            if (s == null || !s.has("signed")) return null;
            JsonObject info = s.deepCopy();
            info.addProperty("categories", s.getAsJsonArray("categories").asList().stream()
                    .map(c -> str(server.data.getAsJsonObject("categories").getAsJsonObject(c.getAsString()), "name")).collect(Collectors.joining(" ")));
            return html(str(s, "name"), table("联系人 电话 手机 QQ 地区 地址 服务评分 成交次数 支持类目", "linkman tel phone qq region address server ordercount categories",
                    List.of(info), null), null);
        }
        if (!path.startsWith(SCREEN) && !path.equals("/outlet/outlet/outletInfo.ac")) return null;
        String sid = p.get("sessionid");
        QuoteServer.Account a = server.account(sid);
        if (a == null) return html("请先登录", "<p>会话无效或已过期, 请在客户端重新登录。</p>", null);
        // the bridge buttons only in the client's web view
        String bridge = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")).contains("JavaFX") ? sid : null;
        JsonObject pay = a.user.getAsJsonObject("pay"), outlet = a.user.getAsJsonObject("outlet");
        String balance = "<p>可用余额: " + yuan(pay.get("amt").getAsLong()) + " 元, 冻结金额: " + yuan(pay.get("reamt").getAsLong()) + " 元</p>";
        switch (path) {
            case "/outlet/outlet/outletInfo.ac": {
                JsonObject address = server.addresses.get(str(outlet, "addressid"));
                JsonObject info = obj("account", str(a.user, "account"), "address", address == null ? null : str(address, "fullName"),
                        "orders", a.orders.size(), "cart", a.cart.size());
                outlet.entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
                return html(str(outlet, "name"), table("账号 联系人 手机 电话 QQ 地址 订单 购物车", "account linkman phone tel qq address orders cart",
                        List.of(info), null) + balance, null);
            }
            case SCREEN + "rechargeScreen.ac": {
                String msg = "";
                String amount = p.getOrDefault("amount", "").trim();
                if (amount.matches("\\d{1,7}(\\.\\d{1,2})?") && Double.parseDouble(amount) > 0) {
                    JsonObject bill = obj("no", "CZ" + QuoteServer.now("yyyyMMdd") + String.format("%03d", a.bills.size() + 1),
                            "amount", Math.round(Double.parseDouble(amount) * 100), "time", QuoteServer.now("yyyy-MM-dd HH:mm"), "state", "未支付");
                    a.bills.add(bill);
                    msg = "<p>已生成充值单 " + str(bill, "no") + ", 金额 " + amount + " 元。支付渠道未接通, 充值单未支付, 余额不变。</p>";
                } else if (p.containsKey("amount")) {
                    msg = "<p>请输入正确的充值金额。</p>";
                }
                return html("账户充值", balance + "<form method='post' action='rechargeScreen.ac'><input type='hidden' name='sessionid' value='"
                        + h(sid) + "'>充值金额: <input name='amount' size='8'> 元 <button type='submit'>生成充值单</button></form>" + msg
                        + table("充值单号 金额(元) 时间 状态", "no $amount time state", a.bills, null), bridge);
            }
            case SCREEN + "allOrderScreen.ac": {
                String note = p.containsKey("note") ? "<p>收到参数 note: " + p.get("note").length() + " 个字符 (" + ex.getRequestMethod() + ")</p>" : "";
                return html("我下的订单", note + table(ORDER_HEAD + "印刷文件 下单时间 状态", ORDER_KEYS + "file time state", a.orders,
                        o -> link("goodsPayingScreen.ac?orderType=direct_orders&detailsIds=" + str(o, "id"), sid, "去支付")), bridge);
            }
            case SCREEN + "shopCart2Screen.ac": {
                a.cart.removeIf(c -> str(c, "id").equals(p.get("remove")));
                long total = a.cart.stream().mapToLong(c -> c.get("total").getAsLong()).sum();
                return html("购物车", table("商品 规格/工艺 供应商 款数 单价(元) 金额(元) 加入时间", "goods attrs supplier quantity $price $total time", a.cart,
                        c -> link("shopCart2Screen.ac?remove=" + str(c, "id"), sid, "删除"))
                        + "<p>共 " + a.cart.size() + " 件, 合计 " + yuan(total) + " 元</p>", bridge);
            }
            case SCREEN + "goodsPayingScreen.ac": {
                List<String> ids = Arrays.asList(p.getOrDefault("detailsIds", "").split(","));
                List<JsonObject> orders = a.orders.stream().filter(o -> ids.contains(str(o, "id"))).collect(Collectors.toList());
                if (orders.isEmpty()) return html("订单支付", "<p>订单不存在: " + h(p.get("detailsIds")) + "</p>", bridge);
                long total = orders.stream().mapToLong(o -> o.get("total").getAsLong()).sum();
                return html("订单支付", table(ORDER_HEAD + "状态", ORDER_KEYS + "state", orders, null) + "<p>应付: " + yuan(total)
                        + " 元 (" + h(p.get("orderType")) + ")</p>" + balance + "<p>支付状态: 未支付 — 支付渠道未接通, 订单保持未支付。</p>", bridge);
            }
            default:
                return null;
        }
    }

    /** The stored long URL as a form that posts itself, its query as hidden fields. */
    String jump(String url) {
        if (url == null) return html("跳转", "<p>跳转已失效</p>", null);
        int i = url.indexOf('?');
        Map<String, String> fields = new HashMap<>();
        QuoteServer.parseQuery(i < 0 ? "" : url.substring(i + 1), fields);
        StringBuilder form = new StringBuilder("<form method='post' action='" + h(i < 0 ? url : url.substring(0, i)) + "'>");
        fields.forEach((k, v) -> form.append("<input type='hidden' name='").append(h(k)).append("' value='").append(h(v)).append("'>"));
        return html("跳转", form + "</form><script>document.forms[0].submit();</script>", null);
    }

    private static String link(String href, String sid, String text) {
        return "<a href='" + h(href + "&sessionid=" + sid) + "'>" + text + "</a>";
    }

    /** A table of the rows' values under the space-separated keys ($key: fen shown as yuan), plus an action column. */
    private static String table(String heads, String keys, List<JsonObject> rows, Function<JsonObject, String> action) {
        if (rows.isEmpty()) return "<p>暂无记录</p>";
        StringBuilder t = new StringBuilder("<table><tr><th>" + String.join("</th><th>", heads.split(" ")) + (action == null ? "" : "</th><th>") + "</th></tr>");
        for (JsonObject row : rows) {
            t.append("<tr>");
            for (String k : keys.split(" ")) {
                String v = k.startsWith("$") ? yuan(row.get(k.substring(1)).getAsLong()) : str(row, k);
                t.append("<td>").append(h(v)).append("</td>");
            }
            t.append(action == null ? "" : "<td>" + action.apply(row) + "</td>").append("</tr>");
        }
        return t.append("</table>").toString();
    }

    /**
     * A page; with a session id (shown in the client) it carries the buttons of the page bridge
     * window.javafx and the window.uploadCallback that shows the uploaded file.
     */
    private static String html(String title, String body, String bridgeSid) {
        String bridge = bridgeSid == null ? "" : "<div class='bar'>"
                + "<button onclick=\"javafx.openWindow('outlet/help/infor.ac','id=01&amp;code=00001')\">服务协议(短链接)</button>"
                + "<button onclick=\"javafx.openWindow('appproject/desktopquote/allOrderScreen.ac','note='+new Array(2101).join('x'))\">订单(长链接)</button>"
                + "<button onclick=\"javafx.updateMedia('media')\">上传文件</button>"
                + "<button onclick=\"javafx.showOrderList()\">我的订单</button>"
                + "<button onclick=\"javafx.closeWindow()\">关闭窗口</button>"
                + "<a href='" + QuoteServer.CONTEXT + "/supplier/supplierInfo.ac?supplierid=F0001' target='_blank'>供应商(弹出窗口)</a>"
                + "<p id='media'></p></div><script>window.uploadCallback=function(key,name){"
                + "document.getElementById('media').textContent='已上传: '+name+' (key: '+key+')';};</script>";
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + h(title) + "</title><style>"
                + "body{font:13px sans-serif;margin:16px}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}"
                + ".bar{margin-top:16px;padding-top:8px;border-top:1px solid #ddd}button{margin-right:6px}</style></head><body><h3>"
                + h(title) + "</h3>" + body + bridge + "</body></html>";
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
