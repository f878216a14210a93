// Stand-in for Acp (com.mylhyl.acp), a library not served by any registry. Written from the app's callers.
package com.mylhyl.acp;

/** The permissions to check. The messages the real library would show are not kept: no dialog is shown. */
public class AcpOptions {
    private final String[] permissions;

    private AcpOptions(Builder b) {
        permissions = b.permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        /**
         * Ignored; Acp shows this text in a dialog after a denial.
         */
        public Builder setDeniedMessage(String deniedMessage) {
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
