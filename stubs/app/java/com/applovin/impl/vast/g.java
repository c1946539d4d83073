// Stand-in for an obfuscated type of the AppLovin SDK (not available here) that VastCompanionAd
// holds as its click and event trackers; it carries nothing.
package com.applovin.impl.vast;

public class g {
}
