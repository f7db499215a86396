/*
 * Stand-in of the card billing service (not rebuilt here): turns a card into a one-time token.
 * It checks the number (Luhn), the expiry and the CVC as a billing service would; the token says
 * nothing about whether a charge will pass (the API server stand-in decides that).
 */
package billing;

import java.util.Calendar;
import java.util.UUID;

public final class CardTokens {
    private CardTokens() {
    }

    public static class CardException extends Exception {
        public CardException(String message) {
            super(message);
        }
    }

    public static String createToken(String number, Integer expMonth, Integer expYear, String cvc) throws CardException {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}") || !luhn(digits)) {
            throw new CardException("Your card number is invalid.");
        }
        Calendar now = Calendar.getInstance();
        int year = expYear == null ? 0 : (expYear < 100 ? 2000 + expYear : expYear);
        if (expMonth == null || expMonth < 1 || expMonth > 12 || year < now.get(Calendar.YEAR)
                || (year == now.get(Calendar.YEAR) && expMonth < now.get(Calendar.MONTH) + 1)) {
            throw new CardException("Your card's expiration date is invalid.");
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new CardException("Your card's security code is invalid.");
        }
        return "tok_" + digits.substring(digits.length() - 4) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
