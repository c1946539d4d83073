// Stand-in for an obfuscated type of the AppLovin SDK (not available here) that VastCompanionAd
// holds as its non-video resource; it carries nothing.
package com.applovin.impl.vast;

public class e {
}
