package com.dorbevik.calls.constants;

public interface Constants {

    /**
     * The backend every request goes to: the replacement in stubs/backend, on this machine.
     */
    String API_DOMAIN = "http://localhost:8085/";

    /**
     * The support line's phone number; its account answers the support chat.
     */
    static String getSupportNumber() {
        return "+18005550100";
    }
}
