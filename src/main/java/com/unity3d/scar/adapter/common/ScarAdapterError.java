/*
 * Builds the errors reported by the ad adapter, each pairing an AdsErrorCode with a message and a
 * list of arguments passed on to AdsError. Static factories cover load, show, signals, query,
 * unsupported and missing-ad cases, and most pass the placement id, advert id and reason as those
 * arguments. getDomain labels this error type "GMA".
 */
package com.unity3d.scar.adapter.common;

public class ScarAdapterError extends AdsError {
    /**
     * Passes a null message; Java picks this constructor only when the second argument is not a
     * String, since the String overload is more specific.
     */
    public ScarAdapterError(AdsErrorCode errorCode, Object... args) {
        super(errorCode, (String) null, args);
    }

    public static ScarAdapterError adNotLoadedError(ads.AdMetadata placement) {
        // For placement "p1" the message reads "Cannot show ad that is not loaded for placement
        // p1", and the same text is also passed as the last argument.
        String message = String.format("Cannot show ad that is not loaded for placement %s", placement.getPlacementId());
        return new ScarAdapterError(AdsErrorCode.AD_NOT_LOADED_ERROR, message, placement.getPlacementId(), placement.getAdvertId(), message);
    }

    public static ScarAdapterError queryNotFoundError(ads.AdMetadata placement) {
        String message = String.format("Missing queryInfoMetadata for ad %s", placement.getPlacementId());
        return new ScarAdapterError(AdsErrorCode.QUERY_NOT_FOUND_ERROR, message, placement.getPlacementId(), placement.getAdvertId(), message);
    }

    public ScarAdapterError(AdsErrorCode errorCode, String message, Object... args) {
        super(errorCode, message, args);
    }

    public static ScarAdapterError internalLoadError(ads.AdMetadata placement, String reason) {
        return new ScarAdapterError(AdsErrorCode.INTERNAL_LOAD_ERROR, reason, placement.getPlacementId(), placement.getAdvertId(), reason);
    }

    public static ScarAdapterError internalShowError(ads.AdMetadata placement, String reason) {
        return new ScarAdapterError(AdsErrorCode.INTERNAL_SHOW_ERROR, reason, placement.getPlacementId(), placement.getAdvertId(), reason);
    }

    public static ScarAdapterError internalSignalsError(String reason) {
        // Signals errors have no placement, so the reason is the only argument.
        return new ScarAdapterError(AdsErrorCode.INTERNAL_SIGNALS_ERROR, reason, reason);
    }

    public static ScarAdapterError scarUnsupportedError(String reason) {
        // The explicit empty array gives this error a message but no arguments.
        return new ScarAdapterError(AdsErrorCode.SCAR_UNSUPPORTED, reason, new Object[0]);
    }

    public static ScarAdapterError noAdError(String placementId, String advertId, String reason) {
        // AbstractScarAdapter.show raises this when no ad is stored for the placement.
        return new ScarAdapterError(AdsErrorCode.NO_AD_ERROR, reason, placementId, advertId, reason);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
