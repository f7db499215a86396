/* Seed data of the API server stand-in (stubs/apiserver/ApiServer): what its tables hold at start. */
package apiserver;

final class Seed {
    private Seed() {
    }

    static final String STAGE = "v1";
    static final String CONFIG_PATH = "domain.json";
    static final String X_API_KEY = "row-calls-android";
    // The op code that logs a known user in
    static final String SERVICE_CODE = "2266";
    // Credit a new account starts with
    static final double WELCOME_CREDIT = 5.00;

    // SIP settings handed to signed-up users
    static final String SIP_DOMAIN = "sip.row-calls.test";
    static final String SIP_PROXY = "proxy.row-calls.test:5060";
    static final String SIP_TRANSPORT = "udp";

    // Accounts already signed up: number, password, balance
    static final String[][] ACCOUNTS = {
            {"447700900123", "op-secret", "20.00"},
            {"447700900456", "other-secret", "3.00"},
    };

    // Rate per minute by dialling code
    static final String[][] RATES = {
            {"91", "0.05"}, {"92", "0.08"}, {"880", "0.10"}, {"44", "0.02"}, {"4477", "0.12"}, {"1", "0.01"},
    };

    // Vouchers: code, value
    static final String[][] VOUCHERS = {
            {"VOUCH1000", "10.00"}, {"VOUCH2500", "25.00"},
    };

    // Promo codes: code, value, message
    static final String[][] PROMO_CODES = {
            {"WELCOME", "2.00", "2.00 credits were added to your account."},
    };

    // Credit packs: credits, price, cents, currency, description, processing fee, total
    static final String[][] CREDIT_PACKS = {
            {"5", "5", "0", "USD", "Up to 100 minutes to India", "0.30", "5.30"},
            {"10", "9", "50", "USD", "Up to 200 minutes to India", "0.50", "10.00"},
            {"20", "18", "0", "USD", "Up to 400 minutes to India", "0.90", "18.90"},
            {"50", "42", "0", "USD", "Up to 1000 minutes to India", "2.00", "44.00"},
    };
}
