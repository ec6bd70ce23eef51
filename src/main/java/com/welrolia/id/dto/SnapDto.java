/*
 * A reply carrying a token, which Gson fills because there is no setter.
 */
package com.welrolia.id.dto;

public class SnapDto {

    private String token;

    public String getToken() {
        return token;
    }

}
