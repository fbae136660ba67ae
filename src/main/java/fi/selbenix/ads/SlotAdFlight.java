/*
 * Pairs an ad with the slot it was chosen for and records, through a flag that is only ever set,
 * whether it has been put into an ad view.
 */
package fi.selbenix.ads;

/**
 * One showing of an ad in a slot.
 */
public class SlotAdFlight {
    private final Ad mAd;
    private final String mSlotName;
    private boolean mUsedInAdView;

    public SlotAdFlight(Ad ad, String slotName) {
        mAd = ad;
        mSlotName = slotName;
    }

    public Ad getAd() {
        return mAd;
    }

    public String getSlotName() {
        return mSlotName;
    }

    public void setUsedInAdView() {
        mUsedInAdView = true;
    }

    public boolean isUsedInAdView() {
        return mUsedInAdView;
    }
}
