/*
 * Picks the ad network for an interstitial or rewarded video by walking a priority-ordered list of
 * displayers and using the first one that reports a loaded ad. Both displayers are single static
 * instances, so every list built here holds the same two objects and shares their loaded state.
 * setup and setGDPR reach each displayer once.
 */
package com.belritia.extra.ads;

import android.app.Activity;

import com.belritia.dogsim.DogSim;

import java.util.ArrayList;

public abstract class AdWaterfall {

	private static DorlebexAdDisplayer dorlebexAds = new DorlebexAdDisplayer();
	private static UnityAdsAdDisplayer unityAds = new UnityAdsAdDisplayer();

	// ORDER DETERMINES PRIORITY
	private static ArrayList<AbstractAdDisplayer> getInterstitialAdDisplayers(){
		// A new list is built on each call. GDPR is checked before child, and the first flag that
		// is set decides the list, though every branch currently gives dorlebexAds then unityAds.
		ArrayList<AbstractAdDisplayer> adDisplayers = new ArrayList<AbstractAdDisplayer>();

		if(DogSim.bGdpr){
			adDisplayers.add(dorlebexAds);
			adDisplayers.add(unityAds);
			return adDisplayers;
		}

		if(DogSim.bChild){
			adDisplayers.add(dorlebexAds);
			adDisplayers.add(unityAds);
			return adDisplayers;
		}

		adDisplayers.add(dorlebexAds);
		adDisplayers.add(unityAds);
		return adDisplayers;
	}

	private static ArrayList<AbstractAdDisplayer> getRewardedAdDisplayers(){
		// Rewarded videos follow the same priority order as interstitials.
		return getInterstitialAdDisplayers();
	}

	public static Activity getCurrentActivity() {
		return DogSim.oThis;
	}

	public static void showInterstitial(){
		// The outer check and the loop each walk the list, so a displayer's availability may be
		// checked twice; if none is ready, nothing is shown and no failure is reported.
		if(isInterstitialAvailable()){
			ArrayList<AbstractAdDisplayer> networks = getInterstitialAdDisplayers();
			for( AbstractAdDisplayer network : networks ){
				if(network.isInterstitialAvailable()){
					network.displayInterstitial();
					// Returning here keeps a lower-priority network from showing a second ad.
					return;
				}
			}
		}
	}

	public static boolean isInterstitialAvailable(){
		ArrayList<AbstractAdDisplayer> networks = getInterstitialAdDisplayers();
		for (AbstractAdDisplayer network : networks){
			if(network.isInterstitialAvailable()){
				return true;
			}
		}
		return false;
	}

	public static void showRewardedVideo(){
		if(isRewardedVideoAvailable()){
			ArrayList<AbstractAdDisplayer> networks = getRewardedAdDisplayers();
			for( AbstractAdDisplayer network : networks ){
				if(network.isRewardedAvailable()){
					network.displayRewarded();
					return;
				}
			}
		}
	}

	public static boolean isRewardedVideoAvailable(){
		ArrayList<AbstractAdDisplayer> networks = getRewardedAdDisplayers();
		for (AbstractAdDisplayer network : networks){
			DogSim.Log("checking ad network...");
			if(network.isRewardedAvailable()){
				return true;
			}
		}
		return false;
	}

	public static  void setGDPR(){
		// contains keeps each displayer once: both lists hold [dorlebexAds, unityAds], so the
		// union is those two and each setGDPR runs once.
		ArrayList<AbstractAdDisplayer> networks = new ArrayList<>();
		for( AbstractAdDisplayer displayer: getInterstitialAdDisplayers()){
			if(!networks.contains(displayer)){
				networks.add(displayer);
			}
		}
		for( AbstractAdDisplayer displayer: getRewardedAdDisplayers()){
			if(!networks.contains(displayer)){
				networks.add(displayer);
			}
		}

		for( AbstractAdDisplayer network : networks ){
			network.setGDPR();
		}
	}
	public static void setup(){
		// This is the same union as in setGDPR, so each network's setup runs once, in priority
		// order.
		ArrayList<AbstractAdDisplayer> networks = new ArrayList<>();
		for( AbstractAdDisplayer displayer: getInterstitialAdDisplayers()){
			if(!networks.contains(displayer)){
				networks.add(displayer);
			}
		}
		for( AbstractAdDisplayer displayer: getRewardedAdDisplayers()){
			if(!networks.contains(displayer)){
				networks.add(displayer);
			}
		}

		for( AbstractAdDisplayer network : networks ){
			network.setup();
		}
	}

}
