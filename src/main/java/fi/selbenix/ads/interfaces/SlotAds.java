/*
 * Slot ad operations for callers: take the next flight for a slot, subscribe to slot events,
 * report page views with optional page and slot names, and tie a flight to the AdView that shows
 * it.
 */
package fi.selbenix.ads.interfaces;

import fi.selbenix.ads.AdManager;
import fi.selbenix.ads.AdView;
import fi.selbenix.ads.SlotAdFlight;

public interface SlotAds {
    SlotAdFlight nextFlightForSlot(String slotName);

    void addSlotListener(AdManager.SlotListener slotListener);

    void removeSlotListener(AdManager.SlotListener slotListener);

    void pageViewDidOccur();

    void pageViewDidOccur(String pageName);

    void pageViewDidOccur(String pageName, String slotName);

    void registerAdViewWithSlotAd(AdView adView, SlotAdFlight slotAdFlight);
}
