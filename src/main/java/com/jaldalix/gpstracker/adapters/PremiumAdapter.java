package com.jaldalix.gpstracker.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.framework.PremiumTier;
import com.jaldalix.gpstracker.interfaces.OnPremiumClick;
import com.jaldalix.gpstracker.payment.BillingManager;

import java.util.List;
import java.util.Locale;

/**
 * Pages of the paywall (Purchase): one slide per plan tier with its feature list, the circle being
 * upgraded and a monthly and a yearly buy button showing the prices. A button reports its tier to
 * the OnPremiumClick listener, with true for monthly and false for yearly (Purchase reads the flag
 * as isMonthly).
 */
public class PremiumAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<ViewInfo> viewInfos;
    private final OnPremiumClick listener;

    public PremiumAdapter(Activity activity, List<ViewInfo> viewInfos, OnPremiumClick listener) {
        this.activity = activity;
        this.viewInfos = viewInfos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return viewInfos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its inflated view, because instantiateItem returns the view it
        // adds.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final ViewInfo viewInfo = viewInfos.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against the container for its layout parameters but not attached; it is added
        // below, and the view itself is returned as the page key.
        View view = inflater.inflate(viewInfo.slideLayout, container, false);
        ViewGroup details = (ViewGroup) view.findViewById(R.id.details_container);
        // The tier's feature list goes straight into details_container, which is why attachToRoot
        // is true here.
        inflater.inflate(viewInfo.detailsLayout, details, true);
        TextView circleTitle = (TextView) view.findViewById(R.id.circle_title);
        circleTitle.setText(activity.getString(R.string.prem_slide_circle, viewInfo.circleTitle));

        view.findViewById(R.id.btn_buy_monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and tier are captured per page, so each button reports its own slide.
                listener.onPurchase(position, viewInfo.tier, true);
            }
        });
        view.findViewById(R.id.btn_buy_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchase(position, viewInfo.tier, false);
            }
        });

        // Purchase fades the stored page while the pager scrolls.
        viewInfo.view = view;
        // showPrices returns at once without a page, so the view must be stored before this call.
        showPrices(viewInfo);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // With the page gone, updatePrices only stores the prices; they are shown when the page is
        // instantiated again.
        viewInfos.get(position).view = null;
    }

    /**
     * Replaces the prices of the slide at index slot, on screen if the page exists. Purchase also
     * writes the plus slot when only the premium slide is shown, so a slot outside the slides is
     * ignored.
     * The micros and the currency code are not used: Purchase passes 0 micros, and the price
     * strings carry their currency.
     */
    public void updatePrices(int slot, String monthlyPrice, String yearlyPrice, long monthlyMicro,
                             long yearlyMicro, String currencyCode, boolean isPlayPrice) {
        if (slot < 0 || slot >= viewInfos.size()) {
            return;
        }
        ViewInfo viewInfo = viewInfos.get(slot);
        viewInfo.monthlyPrice = monthlyPrice;
        viewInfo.yearlyPrice = yearlyPrice;
        viewInfo.isPlayPrice = isPlayPrice;
        showPrices(viewInfo);
    }

    /**
     * Store prices arrive formatted in the user's currency and are shown as they are. The fixed
     * fallback prices are bare US dollar amounts, so they are formatted for the US. The yearly
     * button adds the monthly equivalent when the price can be parsed.
     */
    private void showPrices(ViewInfo viewInfo) {
        if (viewInfo.view == null) {
            return;
        }
        // Language from the device, country from the store or the default, for example language
        // "fr" and country "CA" give fr_CA.
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        String country = viewInfo.isPlayPrice && !TextUtils.isEmpty(viewInfo.localeCountry)
                ? viewInfo.localeCountry : BillingManager.DEFAULT_LOCALE;
        Locale locale = new Locale(language, country);
        String monthly = viewInfo.monthlyPrice;
        String yearly = viewInfo.yearlyPrice;
        if (!viewInfo.isPlayPrice) {
            String formatted = BillingManager.getCurrencyFormattedPrice(locale, monthly);
            // When a price cannot be formatted (null), the raw string is shown.
            monthly = formatted != null ? formatted : monthly;
            formatted = BillingManager.getCurrencyFormattedPrice(locale, yearly);
            yearly = formatted != null ? formatted : yearly;
        }
        Button monthlyButton = (Button) viewInfo.view.findViewById(R.id.btn_buy_monthly);
        Button yearlyButton = (Button) viewInfo.view.findViewById(R.id.btn_buy_yearly);
        monthlyButton.setText(activity.getString(R.string.prem_buy_monthly, monthly));
        String perMonth = BillingManager.getMonthlyPriceForYearlyPlan(locale, yearly);
        // null means the yearly price could not be read, so the button shows the yearly price
        // alone.
        if (perMonth != null) {
            yearlyButton.setText(activity.getString(R.string.prem_buy_yearly_per_month, yearly, perMonth));
        } else {
            yearlyButton.setText(activity.getString(R.string.prem_buy_yearly, yearly));
        }
    }

    /**
     * One slide: its tier, its layouts, the prices it shows and, once instantiated, its page.
     */
    public static class ViewInfo {

        private final PremiumTier tier;
        private final int slideLayout;
        private final int detailsLayout;
        private String monthlyPrice;
        private String yearlyPrice;
        private boolean isPlayPrice;
        private final String circleTitle;
        /**
         * Not set by the constructor; while it is null or empty the default country is used.
         */
        private String localeCountry;
        /**
         * Set by instantiateItem and cleared by destroyItem; showPrices draws only while it is
         * set.
         */
        private View view;

        /**
         * Purchase always passes false for the two flags and nothing says what they stand for, so
         * they are not used; nor are the micros, as the price strings are what is shown.
         */
        public ViewInfo(PremiumTier tier, @LayoutRes int slideLayout, @LayoutRes int detailsLayout,
                        boolean unusedFlag1, boolean unusedFlag2, String monthlyPrice, String yearlyPrice,
                        long monthlyMicro, long yearlyMicro, boolean isPlayPrice, String circleTitle) {
            this.tier = tier;
            this.slideLayout = slideLayout;
            this.detailsLayout = detailsLayout;
            this.monthlyPrice = monthlyPrice;
            this.yearlyPrice = yearlyPrice;
            this.isPlayPrice = isPlayPrice;
            this.circleTitle = circleTitle;
        }

        /**
         * The device's country, used to read store prices.
         */
        public void setLocaleCountry(String localeCountry) {
            this.localeCountry = localeCountry;
        }

        /**
         * The slide's page, or null while the pager has not instantiated it.
         */
        public View getView() {
            return view;
        }
    }
}
