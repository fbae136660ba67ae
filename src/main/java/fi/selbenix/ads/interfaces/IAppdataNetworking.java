/*
 * Besides queueing and creating downloads, supplies the networking layer's event store plugin and
 * switches the sending of network analytics on or off.
 */
package fi.selbenix.ads.interfaces;

import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;

/**
 * A download queue that is also the factory of its own downloads.
 */
public abstract class IAppdataNetworking implements IUrlDownloadQueue, UrlDownloadFactory {
    public abstract EventStorePlugin getEventStorePlugin();

    public abstract void setSendNetworkAnalytics(boolean enableAnalytics);
}
