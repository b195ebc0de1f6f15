/*
 * Stand-in for Paystack's Card (co.paystack.android; payment, so a plain stand-in): the card details, with the
 * checks the app asks for before a charge (number by length and Luhn check digit, CVC digits, expiry not past).
 */
package co.paystack.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvc;

    private Card(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear < 100 ? expiryYear + 2000 : expiryYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public boolean isValid() {
        return validNumber() && validCVC() && validExpiryDate();
    }

    /** 12 to 19 digits whose Luhn check digit is right. */
    public boolean validNumber() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /** 3 or 4 digits. */
    public boolean validCVC() {
        return cvc.matches("\\d{3,4}");
    }

    /** A month 1 to 12, of this month or later. */
    public boolean validExpiryDate() {
        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryYear > year || (expiryYear == year && expiryMonth >= month);
    }

    public static class Builder {
        private final String number;
        private final Integer expiryMonth;
        private final Integer expiryYear;
        private final String cvc;

        public Builder(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }

        public Card build() {
            return new Card(number, expiryMonth == null ? 0 : expiryMonth, expiryYear == null ? 0 : expiryYear, cvc);
        }
    }
}
