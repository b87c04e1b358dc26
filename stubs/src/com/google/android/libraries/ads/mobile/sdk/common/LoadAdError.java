// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class LoadAdError {
  private final ErrorCode code;
  private final String message;

  public LoadAdError(ErrorCode code, String message) {
    this.code = code;
    this.message = message;
  }

  public ErrorCode getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  /** No response info without a response. */
  public ResponseInfo getResponseInfo() {
    return null;
  }

  public enum ErrorCode {
    NO_FILL
  }
}
