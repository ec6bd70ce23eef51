/*
 * The signed-in user as the server returns it. isPremium decides in AdsDialog.openChapter whether
 * chapter opens are counted toward ads.
 */
package com.welrolia.id.model;

public class UserModel {

    private String uid;
    private String email;
    private boolean premium;

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPremium() {
        return premium;
    }

}
