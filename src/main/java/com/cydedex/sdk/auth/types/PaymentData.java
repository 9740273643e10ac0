package com.cydedex.sdk.auth.types;

/**
 * One payment, sent inside the paymentsData claim. Jackson turns it into a map of its getters,
 * so every field is a plain value that java-jwt accepts.
 */
public class PaymentData {
    private Double amount;
    private String currency;
    
    private PaymentData() {
    
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private final PaymentData paymentData = new PaymentData();
        
        private Builder() {
        
        }
        
        public Builder amount(Double amount) {
            paymentData.amount = amount;
            return this;
        }
        
        public Builder currency(String currency) {
            paymentData.currency = currency;
            return this;
        }
        
        public PaymentData build() {
            return paymentData;
        }
    }
    
    public Double getAmount() { return amount; }
    public String getCurrency() { return currency; }
}
