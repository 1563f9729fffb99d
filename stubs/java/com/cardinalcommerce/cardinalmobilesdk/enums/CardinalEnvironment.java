/* Stand-in for the Cardinal SDK's environments (see Cardinal). */
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment {
    STAGING, PRODUCTION
}
