/* Stand-in for Google Play services' AwarenessFence (com.google.android.gms.awareness.fence): a
 * condition that a fence is TRUE or FALSE for. */
package com.google.android.gms.awareness.fence;

/**
 * Made by the fence factories (DetectedActivityFence.during). The stand-in does not evaluate it;
 * FenceClient.deliver sets fence states.
 */
public abstract class AwarenessFence {
}
