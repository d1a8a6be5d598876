/*
 * Stand-in for the Unity Ads SDK's show options (UnityAds, README): the app sets none.
 */
package com.unity3d.ads;

/**
 * Empty, so no option can be set on it, unlike the SDK's class.
 */
public class UnityAdsShowOptions {
}
