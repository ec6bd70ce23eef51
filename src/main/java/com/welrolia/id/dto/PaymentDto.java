/*
 * Request body for the charge call. It wraps one TransactionDetails that holds an order id and a
 * price as a long. PremiumV2Activity builds it from a random order id and the price of the chosen
 * plan.
 */
package com.welrolia.id.dto;

public class PaymentDto {

    private TransactionDetails transactionDetail;

    public PaymentDto(TransactionDetails transactionDetail) {
        this.transactionDetail = transactionDetail;
    }

    public TransactionDetails getTransactionDetail() {
        return transactionDetail;
    }

    public static class TransactionDetails {

        private String orderId;
        /**
         * Whole amount taken from the plan switch in PremiumV2Activity, for example 42000 for 90
         * days.
         */
        private long price;

        public TransactionDetails(String orderId, long price) {
            this.orderId = orderId;
            this.price = price;
        }

        public String getOrderId() {
            return orderId;
        }

        public long getPrice() {
            return price;
        }

    }

}
