package com.landavex.heehaw.model;

/**
 * Bus event carrying a user reloaded in the background, kept apart from the User replies of the
 * screens' own requests.
 */
public class UserRefresh {

    private final User user;

    public UserRefresh(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
