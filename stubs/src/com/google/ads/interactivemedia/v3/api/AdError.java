// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
  private final AdErrorType errorType;
  private final AdErrorCode errorCode;

  AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
    super(message);
    this.errorType = errorType;
    this.errorCode = errorCode;
  }

  public AdErrorType getErrorType() {
    return errorType;
  }

  public AdErrorCode getErrorCode() {
    return errorCode;
  }

  public int getErrorCodeNumber() {
    return errorCode.getErrorNumber();
  }

  /**
   * Only LOAD here; the IMA SDK's AdErrorType also has PLAY.
   */
  public enum AdErrorType {
    LOAD
  }

  /**
   * Only two codes here; the IMA SDK lists many more.
   */
  public enum AdErrorCode {
    VAST_LOAD_TIMEOUT(301),
    VAST_EMPTY_RESPONSE(1009);

    private final int errorNumber;

    AdErrorCode(int errorNumber) {
      this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
      return errorNumber;
    }
  }
}
