/*
 * Describes a store product for display: id, formatted and micro-unit prices, introductory price
 * and currency code.
 */
package billing2;

/**
 * A store product with its prices, as the subscription screen shows it.
 */
public interface SkuDetailsItem {
    String getSku();

    String getFormattedPrice();

    long getPriceMicros();

    String getIntroPrice();

    long getIntroPriceMicros();

    String getCurrencyCode();
}
