/*
 * Stand-in for com.vodyasov:amr, which no registry here serves: the User-Agent a stream is asked
 * for with.
 */
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/11.0.5721.5145");

    final String value;

    UserAgent(String value) {
        this.value = value;
    }
}
