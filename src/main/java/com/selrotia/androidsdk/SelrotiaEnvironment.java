package com.selrotia.androidsdk;

/**
 * Enum that controls which environment Selrotia connects to
 */
enum SelrotiaEnvironment {

  STAGING("http://preprod-collector.example/v2/"),
  PRODUCTION("https://collector.example/v2/"),
  TEST(""),
  ;

  /**
   * Base collector API address for this environment, returned exactly as passed to the
   * constructor.
   */
  private final String apiEndpoint;

  SelrotiaEnvironment(final String apiEndpoint) {
    this.apiEndpoint = apiEndpoint;
  }

  public String getApiEndpoint() {
    return apiEndpoint;
  }
}
