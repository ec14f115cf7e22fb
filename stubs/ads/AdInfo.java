// Stand-in for the Unity Ads SCAR adapter's ad format argument (type only).
package ads;

public interface AdInfo {
}
