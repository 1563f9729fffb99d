/*
 * Stand-in for React Native's NativeModuleCallExceptionHandler (renamed JSExceptionHandler in 0.70,
 * so react-android 0.71 no longer has it): receives exceptions thrown by native module calls.
 */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
