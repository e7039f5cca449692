/*
 * Holds the signed-in App Engine user, a nickname, the remote user name and the login and admin
 * flags as plain get/set pairs with no logic of their own.
 */
package com.draderen.admin.bean;

import com.google.appengine.api.users.User;

public class UserBean {
    private User userData;
    private String nickName;
    private String remoteUser;
    private boolean userLoggedIn;
    private boolean isUserAdmin;

    public User getUserData() {
        return userData;
    }

    public void setUserData(User userData) {
        this.userData = userData;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public boolean getUserLoggedIn() {
        return userLoggedIn;
    }

    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    public boolean getIsUserAdmin() {
        return isUserAdmin;
    }

    /**
     * Under JavaBeans naming this pair exposes a property called isUserAdmin, and both boolean
     * getters use the get prefix instead of is.
     */
    public void setIsUserAdmin(boolean userAdmin) {
        isUserAdmin = userAdmin;
    }
}
