package com.selrotia.androidsdk;

/**
 * Event for push token changes and push opens.
 */
public class SelrotiaPushEvent extends SelrotiaEvent{
  static final String EVENT_TYPE = "push";

  /**
   * Creates a push token event; the token is stored under a key built from the app id.
   *
   * @param action Type of push token action represented by the {@link Action} enum
   * @param appId The app id used to build the push tokens key
   * @param token An Android FCM push token
   */
  public SelrotiaPushEvent(final Action action, final String appId, final String token){
    super(EVENT_TYPE, PushFields.values());
    action(action.getValue());
    // The token key is built at runtime and is not reserved, so putField(String, Object) can
    // overwrite it later. A null action throws NullPointerException on the line above.
    putField(createAppIdPushTokensKey(appId), token);
  }

  /**
   * Push open event. The action is always open, and the metadata is stored under push_metadata.
   */
  public SelrotiaPushEvent(final String pushMetaData){
    super(EVENT_TYPE, PushFields.values());
    action(Action.OPEN.getValue());
    pushMetaData(pushMetaData);
  }

  /**
   * Sets the {@link PushFields#INCOMING_METADATA} value
   *
   * @param incomingMetaData Metadata included in the push message that identifies the send
   * @return This {@link SelrotiaPushEvent}
   */
  public SelrotiaPushEvent incomingMetaData(final String incomingMetaData){
    putField(PushFields.INCOMING_METADATA, incomingMetaData);
    return this;
  }

  /*
   * Sets the {@link PushFields#PUSH_METADATA} value
   *
   * @param pushMetaData Metadata included in the push message that is specific to this mobile application
   * @return This {@link SelrotiaPushEvent}
   */
  public SelrotiaPushEvent pushMetaData(final String pushMetaData){
    putField(PushFields.PUSH_METADATA, pushMetaData);
    return this;
  }

  /**
   * Sets the {@link PushFields#PUSH_TOKENS} value
   *
   * @param pushTokens The Android FCM push tokens that was used to track the user
   * @return This {@link SelrotiaPushEvent}
   */
  public SelrotiaPushEvent pushTokens(final String pushTokens){
    putField(PushFields.PUSH_TOKENS, pushTokens);
    return this;
  }

  /**
   * Plain concatenation with no separator. For example, appId "abc" gives
   * "abc_android_push_tokens", and a null appId gives "null_android_push_tokens".
   */
  static String createAppIdPushTokensKey(final String appId) {
    return appId + PushFields.PUSH_TOKENS.getKey();
  }

  /**
   * Enumeration to track fields of the push event
   */
  enum PushFields implements Field {
    /**
     * Incoming push metadata (z_pm) that identifies the send
     */
    INCOMING_METADATA("z_pm"),
    /**
     * Any metadata included in the push message which is specific to the mobile application
     */
    PUSH_METADATA("push_metadata"),
    /**
     * Android FCM push tokens
     */
    PUSH_TOKENS("_android_push_tokens"),
    ;
    private final String eventKey;

    PushFields(final String eventKey){
      this.eventKey = eventKey;
    }

    @Override
    public String getKey() {
      return eventKey;
    }
  }

  /**
   * Pre-defined values for {@link SelrotiaEvent.EventField#ACTION} value
   */
  public enum Action {
    ADD("add_push_token"),
    OPEN("open"),
    REMOVE("remove_push_token"),
    ;

    private final String value;

    Action(final String value){
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
