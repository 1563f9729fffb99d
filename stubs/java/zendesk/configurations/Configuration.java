/*
 * Stand-in for the Zendesk SDK (zendesk.configurations is not served): a setting handed to a
 * Zendesk screen.
 */
package zendesk.configurations;

public interface Configuration {
}
