/*
 * Part of the stand-in backend (see Backend): the in-memory store of users and of each user's standing in each
 * tournament, filled from the seed data and changed by the POSTs.
 */
package standin.backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    /** A registered (or signing-in) user. */
    public static final class User {
        public long userId;
        public String userName;
        public String email;
        public int avatarId;
        public String referralCode;
        public String passCode;
        public boolean registered;
    }

    /** A user's standing in one tournament. */
    public static final class Account {
        public long userId;
        public int tournamentId;
        public boolean joined;
        public long availablePoints;
        public long blockedPoints;
        public long redeemedPoints;
        public long referralBucket;
        public long quizBucket;
        public long loyaltyBucket;
    }

    public final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    Store(Backend backend) {
    }

    /** The user's account in the tournament, made (not joined) on first use. */
    public synchronized Account account(long userId, int tournamentId) {
        return accounts.computeIfAbsent(userId + "/" + tournamentId, k -> {
            Account a = new Account();
            a.userId = userId;
            a.tournamentId = tournamentId;
            return a;
        });
    }
}
