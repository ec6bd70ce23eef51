/*
 * Request body for the validate call. It carries the user's email, the stored payment token and
 * the number of subscribed days.
 */
package com.welrolia.id.dto;

public class PaymentValidateDto {

    private String email;
    private String token;
    private int day;

    public PaymentValidateDto(String email, String token, int day) {
        this.email = email;
        this.token = token;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

}
