package com.drateto.xiangin.sys.user.model;

import com.drateto.xiangin.sys.user.UserBo;
import com.drateto.xiangin.trans.desktopquote.model.IDesktopUserBo;

/**
 * The user of an outlet, as the desktop client logs in. The user type is fixed to Outlet, so the
 * server's own userType is not mapped onto it.
 */
public class OutletUserBo extends UserBo implements IDesktopUserBo {

    private static final long serialVersionUID = 1L;

    private String ip;

    @Override
    public UserType getUserType() {
        return UserType.Outlet;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }
}
