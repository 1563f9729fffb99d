/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): the visitor's name and email.
 */
package zendesk.chat;

public class VisitorInfo {
    private final String mName;
    private final String mEmail;

    private VisitorInfo(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "VisitorInfo{name=" + mName + ", email=" + mEmail + "}";
    }

    /**
     * This builder takes only a name and email, while the Zendesk Chat SDK's VisitorInfo builder
     * also accepts a phone number.
     */
    public static class Builder {
        private String mName;
        private String mEmail;

        public Builder withName(String name) {
            mName = name;
            return this;
        }

        public Builder withEmail(String email) {
            mEmail = email;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(mName, mEmail);
        }
    }
}
