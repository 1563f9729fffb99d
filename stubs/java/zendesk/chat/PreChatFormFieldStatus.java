/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): how a pre-chat form field is
 * shown.
 */
package zendesk.chat;

public enum PreChatFormFieldStatus {
    HIDDEN
}
