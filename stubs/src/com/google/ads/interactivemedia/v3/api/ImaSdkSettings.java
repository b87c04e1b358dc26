// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
  private String language = "en";
  private boolean autoPlayAdBreaks = true;

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {
    this.autoPlayAdBreaks = autoPlayAdBreaks;
  }
}
