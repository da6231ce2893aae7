package com.drateto.xiangin.sys.user.model;

import com.drateto.xiangin.sys.user.UserBo;

/**
 * The user type is fixed to Drateto, and email is the only added field.
 */
public class DratetoUserBo extends UserBo {
    /**
     * Changing this value breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 93058744088254638L;

    private String email;

    @Override
    public UserType getUserType() {
        return UserType.Drateto;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The role accessors only delegate to UserBo.
     */
    @Override
    public Integer getRole() {
        return super.getRole();
    }

    @Override
    public void setRole(Integer role) {
        super.setRole(role);
    }
}
