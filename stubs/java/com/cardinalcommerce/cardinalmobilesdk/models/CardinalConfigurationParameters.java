/*
 * Stand-in for the Cardinal SDK's session settings (see Cardinal). They choose and time Cardinal's
 * servers, which the stand-in never reaches, so it keeps none of them.
 */
package com.cardinalcommerce.cardinalmobilesdk.models;

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment;

public class CardinalConfigurationParameters {
    public void setEnvironment(CardinalEnvironment environment) {
    }

    public void setRequestTimeout(int requestTimeout) {
    }

    public void setEnableDFSync(boolean enableDFSync) {
    }
}
