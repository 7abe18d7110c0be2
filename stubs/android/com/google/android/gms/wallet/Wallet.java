// Stand-in for Google Pay's client (play-services-wallet, not served here). Billing: it is never
// ready to pay unless a test's own call sets PaymentsClient.readyToPay.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {
    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        public static final class Builder {
            /**
             * Drops the environment, which Google Pay's builder keeps for the client.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
