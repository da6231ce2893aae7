/*
 * Holds the logged-in desktop user, their outlet, their pay account and the server session id in
 * static fields, so the whole process shares one session. updateSession fills all four at once
 * from a login response map by turning nested maps into model objects. Each getter returns null
 * until updateSession or its setter has run. The KEY_ constants name request parameters that
 * ApiService builds into its URLs and form fields.
 */
package com.drateto.xiangin.desktop.quote;

import com.drateto.xiangin.desktop.quote.model.OutLetInfoBo;
import com.drateto.xiangin.desktop.quote.model.PayAccountBo;
import com.drateto.xiangin.sys.user.model.OutletUserBo;
import com.drateto.xiangin.trans.desktopquote.model.IDesktopUserBo;
import com.drateto.xiangin.trans.desktopquote.model.IOutLetInfoBo;
import com.drateto.xiangin.trans.desktopquote.model.IPayAccountBo;
import com.drateto.ymf.util.Tools;

import java.util.Map;

public class Session {

    /**
     * Used both as the key read from the login map in updateSession and as the form field name in
     * createOrder and addToCart.
     */
    public static final String KEY_SESSIONID = "sessionid";

    public static final String KEY_CLIENTVER = "clientver";

    /**
     * Query parameter name whose value selects the action on the shared appDesktopQouteJson.ac
     * endpoint in ApiService.
     */
    public static final String KEY_EXECUTE = "execute";

    /**
     * Static and replaced as a whole by updateSession or the setter; only one user can be online
     * per process.
     */
    private static IDesktopUserBo onlineUser;
    private static IPayAccountBo payAccountBo;
    private static IOutLetInfoBo outletInfo;

    private static String sessionId;

    public static IDesktopUserBo getOnlineUser() {
        return onlineUser;
    }

    public static void setOnlineUser(IDesktopUserBo onlineUser) {
        Session.onlineUser = onlineUser;
    }

    public static IOutLetInfoBo getOutletInfo() {
        return outletInfo;
    }

    public static void setOutletInfo(IOutLetInfoBo outletInfo) {
        Session.outletInfo = outletInfo;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        Session.sessionId = sessionId;
    }

    public static IPayAccountBo getPayAccountBo() {
        return payAccountBo;
    }

    public static void setPayAccountBo(IPayAccountBo payAccountBo) {
        Session.payAccountBo = payAccountBo;
    }

    /**
     * The map must hold outletUser, outletBo, sessionid and payBo; outletUser is required, because
     * remove is called on it directly.
     */
    public static void updateSession(Map<String, Object> map) {
        Map<String, Object> outletUserMap = (Map) map.get("outletUser");
        // Removed before mapping, so OutletUserBo never receives a userType value from the server
        // map.
        outletUserMap.remove("userType");
        IDesktopUserBo outletUser = Tools.bean.mapToObject(outletUserMap, new OutletUserBo());
        Session.setOnlineUser(outletUser);
        Map<String, Object> outletMap = (Map) map.get("outletBo");
        IOutLetInfoBo outlet = Tools.bean.mapToObject(outletMap, new OutLetInfoBo());
        Session.setOutletInfo(outlet);
        // The value is cast directly, so a non-String session id throws ClassCastException and the
        // session is left partly updated.
        String sessionid = (String) map.get(KEY_SESSIONID);
        Session.setSessionId(sessionid);
        Map<String, Object> payBoMap = (Map) map.get("payBo");
        IPayAccountBo payBo = Tools.bean.mapToObject(payBoMap, new PayAccountBo());
        Session.setPayAccountBo(payBo);
    }

}
