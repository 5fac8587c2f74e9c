package standin.sso;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's single sign-on that the school server and the cloud drive both trust:
 * the school stand-in issues a user's access token here (TEACHER/PARENT_ACCESS_TOKEN), and the cloud
 * stand-in accepts that token at its sign-in for the same account. In memory, for the life of the JVM.
 */
public final class SsoTokens {
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SsoTokens() {
    }

    /** A new token for the account. */
    public static String issue(String account) {
        String token = "K" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        ACCOUNTS.put(token, account);
        return token;
    }

    /** Whether the token was issued for this account. */
    public static boolean holds(String token, String account) {
        return account != null && account.equals(ACCOUNTS.get(token));
    }
}
