/*
 * Holds account data in plain fields with unchecked setters, so any value, null included, is kept
 * as given; OutletUserBo shows the override pattern, returning Outlet whatever the field holds.
 */
package com.drateto.xiangin.sys.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A user account. Subclasses of one kind of user fix their type by overriding getUserType.
 */
public class UserBo implements Serializable {

    /**
     * An explicit id keeps serialized accounts readable after compatible changes to the class,
     * where a computed id would differ.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of users.
     */
    public enum UserType {
        /**
         * Tools.bean converts text to this enum with Enum.valueOf, so a map value must match a
         * constant name exactly, e.g. "Outlet"; anything else is skipped.
         */
        Drateto,
        Outlet
    }

    private String id;
    private String code;
    private String name;
    private String account;
    private String password;
    /**
     * Wrapper types let Tools.bean set a missing or null value as null, where a primitive field
     * would skip it.
     */
    private Integer enabled;
    private Date regdate;
    private Integer role;
    private UserType userType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Date getRegdate() {
        return regdate;
    }

    public void setRegdate(Date regdate) {
        this.regdate = regdate;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
