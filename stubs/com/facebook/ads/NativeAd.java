// Stand-in for Facebook Audience Network's NativeAd: only its type is used (an unused field).
package com.facebook.ads;

public class NativeAd {
}
