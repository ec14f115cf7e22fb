// Stand-in for the Unity Ads SCAR adapter's signals listener (type only).
package signals;

public interface SignalsListener {
}
