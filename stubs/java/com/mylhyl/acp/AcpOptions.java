// Stand-in for Acp (com.mylhyl.acp), a library not served by any registry. Written from the app's callers.
package com.mylhyl.acp;

/** The permissions to check and the messages the real library would show. */
public class AcpOptions {
    private final String[] permissions;
    private final String deniedMessage;
    private final String rationalMessage;

    private AcpOptions(Builder b) {
        permissions = b.permissions;
        deniedMessage = b.deniedMessage;
        rationalMessage = b.rationalMessage;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public String getRationalMessage() {
        return rationalMessage;
    }

    public static class Builder {
        private String[] permissions = new String[0];
        private String deniedMessage;
        private String rationalMessage;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            this.rationalMessage = rationalMessage;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
