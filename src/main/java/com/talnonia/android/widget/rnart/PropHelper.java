/*
 * Converts a bridge array of numbers into float arrays, either into a new array of matching size
 * or into a buffer the caller supplies.
 */
package com.talnonia.android.widget.rnart;

import com.facebook.react.bridge.ReadableArray;

import javax.annotation.Nullable;

class PropHelper {

  @Nullable
  static float[] toFloatArray(@Nullable ReadableArray ary) {
    if (ary != null){
      float[] arr = new float[ary.size()];
      toFloatArray(ary, arr);
      return arr;
    }
    // A null input gives null rather than an empty array.
    return null;
  }

  /*package*/ static int toFloatArray(ReadableArray ary, float[] output) {
    // Copies only as many values as fit in both arrays; for example, 5 inputs into a 3-slot buffer
    // writes 3.
    int length = ary.size() > output.length ? output.length : ary.size();
    for (int i = 0; i < length; i++) {
      output[i] = (float) ary.getDouble(i);
    }
    // Returns the full source size, which can be larger than the count written, so callers can
    // detect truncation.
    return ary.size();
  }
}
