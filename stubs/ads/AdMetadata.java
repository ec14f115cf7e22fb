// Stand-in for the Unity Ads SCAR adapter's ad metadata.
package ads;

public interface AdMetadata {
    String getPlacementId();

    String getAdvertId();
}
