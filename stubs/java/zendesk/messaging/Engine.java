/*
 * Stand-in for the Zendesk Messaging SDK (zendesk.messaging is not served): what answers the
 * visitor in the messaging screen.
 */
package zendesk.messaging;

public interface Engine {
}
