// Stand-in for the Cronet implementation: engine builder; options other than the user agent are ignored.
package org.chromium.net.impl;

import java.util.Date;
import java.util.Set;

import org.chromium.net.CronetEngine;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ICronetEngineBuilder;

/**
 * Keeps only the user agent and passes it to each engine it builds.
 */
class UrlConnectionEngineBuilder extends ICronetEngineBuilder {
    private String mUserAgent = "Cronet/72.3626.96";

    @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean subdomains, Date expiry) { return this; }
    @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
    @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
    @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
    @Override public ICronetEngineBuilder setExperimentalOptions(String options) { return this; }
    @Override public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }
    @Override public ICronetEngineBuilder setStoragePath(String value) { return this; }

    @Override
    public ICronetEngineBuilder setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    @Override
    public String getDefaultUserAgent() {
        // A fixed string, where Cronet's default user agent names the app and device.
        return "Cronet/72.3626.96";
    }

    @Override
    public ExperimentalCronetEngine build() {
        return new UrlConnectionEngine(mUserAgent);
    }
}
