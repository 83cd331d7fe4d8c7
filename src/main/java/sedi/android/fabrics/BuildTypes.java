/*
 * Build variants; Application.BuildType holds the current one.
 */
package sedi.android.fabrics;

public enum BuildTypes {
    LiveTaxi,
    Bonus
}
