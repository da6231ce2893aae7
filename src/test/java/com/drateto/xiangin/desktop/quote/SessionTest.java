/*
 * Checks that Session.updateSession maps a login answer from the server onto the online user, the
 * outlet info and the pay account.
 */
package com.drateto.xiangin.desktop.quote;

import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.model.PayAccountBo;
import com.drateto.xiangin.sys.user.UserBo;
import com.drateto.xiangin.sys.user.model.OutletUserBo;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SessionTest {

    @Test
    void loginAnswerIsMappedOntoUserOutletAndPayAccount() throws Exception {
        Fx.login();
        // The flat function unwraps the data of the JSON result, and toBlocking().first() waits
        // for the answer.
        Map<String, Object> login = ApiClient.get().login("test", "123456")
                .flatMap(new JsonResultFlatFunc<Map<String, Object>>()).toBlocking().first();
        Session.updateSession(login);

        OutletUserBo user = (OutletUserBo) Session.getOnlineUser();
        assertEquals("test", user.getAccount());
        assertEquals(Integer.valueOf(1), user.getEnabled());
        // The registration date is compared as epoch milliseconds.
        assertEquals(new Date(1463018400000L), user.getRegdate());
        assertEquals(UserBo.UserType.Outlet, user.getUserType());
        assertEquals("440106001", Session.getOutletInfo().getAddressid());
        // The session id is expected to come from the answer's "sessionid" key.
        assertEquals(login.get("sessionid"), Session.getSessionId());
        assertEquals(Integer.valueOf(125000), Session.getPayAccountBo().getAmt());
        // The cast checks that the stored account is a PayAccountBo, which carries the account
        // version.
        assertEquals(Long.valueOf(1), ((PayAccountBo) Session.getPayAccountBo()).getAccountversion());
    }
}
