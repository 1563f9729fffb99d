/* Stand-in for the Cardinal SDK's outcome codes of a 3-D Secure step (see Cardinal). */
package com.cardinalcommerce.cardinalmobilesdk.models;

public enum CardinalActionCode {
    SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT
}
