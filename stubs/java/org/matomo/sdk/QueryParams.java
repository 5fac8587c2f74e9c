/* Stand-in for the Matomo Android tracker (not served by the registry): the parameters the app sets. */
package org.matomo.sdk;

public enum QueryParams {
    URL_PATH("url"),
    ACTION_NAME("action_name"),
    USER_ID("uid");

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
