package app.it23.plantodo.system;

/**
 * Settings the app is handed from outside: the promotion on offer, if any. The promotion came from
 * the online service, which can't be reached here, so the application hands none out.
 */
public class AppSettings {
    private final PromoInfo promoInfo;

    public AppSettings(PromoInfo promoInfo) {
        this.promoInfo = promoInfo;
    }

    /** Null when no promotion is on offer. */
    public PromoInfo getPromoInfo() {
        return promoInfo;
    }

    /** A promo code with its text; a greater version is a newer promotion. */
    public static class PromoInfo {
        public String code;
        public String description;
        public long version;
    }
}
