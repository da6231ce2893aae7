package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;
import com.drateto.ymf.webx.context.IOnlineUser;

import java.util.Date;

/**
 * A desktop login user combining the online-user contract with a string id. Enabled and role are
 * boxed Integer codes whose values are not defined here, and they may be null.
 */
public interface IDesktopUserBo extends IOnlineUser, IBaseBo {
    /**
     * getPassword: 登录密码 <br>
     */
    String getPassword();

    /**
     * setPassword: 登录密码 <br>
     */
    void setPassword(String password);

    /**
     * getAccount: 登录帐号 <br>
     */
    String getAccount();

    /**
     * setAccount: 登录帐号 <br>
     */
    void setAccount(String account);

    /**
     * getEnabled: 是否启用 <br>
     */
    Integer getEnabled();

    /**
     * setEnabled: 是否启用 <br>
     */
    void setEnabled(Integer enabled);

    /**
     * getRegdate: 注册时间 <br>
     */
    Date getRegdate();

    /**
     * setRegdate: 注册时间 <br>
     */
    void setRegdate(Date regdate);

    /**
     * getRole: 角色类型 <br>
     */
    Integer getRole();

    /**
     * setRole: 角色类型 <br>
     */
    void setRole(Integer role);
}
