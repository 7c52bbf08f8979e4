/*
 * Part of the stand-in backend (see Backend): the in-memory store of users and of each user's standing in each
 * tournament, filled from the seed data and changed by the POSTs.
 */
package standin.backend;

import com.cytavio.whowins.dto.responsedto.TeamSquadDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntBiFunction;

public final class Store {
    /** Points a user gets on first joining a tournament. */
    public static final long JOIN_POINTS = 1000;
    /** Below this many points (available + blocked) the dashboard offers a refresh up to it. */
    public static final long REFRESH_POINTS = 200;
    /** Referral bonuses, paid into the referral bucket: the referrer's, and the new user's on joining. */
    public static final long PARENT_REFERRAL_BONUS = 100;
    public static final long USER_REFERRAL_BONUS = 50;
    /** The app's server address, which the app's route() maps to the stand-in; pictures and pages use it. */
    public static final String SERVER = "http://api.service.example:8089";

    /** Open quizzes of a tournament that the user has not answered yet (userId, tournamentId); PlayApi sets it. */
    public static ToIntBiFunction<Long, Integer> quizCount = (userId, tournamentId) -> 0;

    /** A registered (or signing-in) user. */
    public static final class User {
        public long userId;
        public String userName;
        public String email;
        public int avatarId;
        public String referralCode;
        public String passCode;
        public boolean registered;
        /** The user whose referral code this user registered with (0: none). */
        public long referredBy;
        public Date joinDate;
        public String deviceUDID;
        public String deviceKey;
        public String deviceName;
        public String appVersion;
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
        /** When the user first joined (null: never), so points are given once. */
        public Date joinedAt;
    }

    /** A tournament; start and end are given in the seed as days from now. */
    public static final class Tournament {
        public int tournamentId;
        public String tournamentName;
        public String shortName;
        public int sportId;
        public String image;
        public String prizeSummary;
        public boolean isPointSystem;
        public boolean showLiveScore;
        public int startDays;
        public int endDays;
        public Date startDate;
        public Date endDate;
        public int[] teamIds = new int[0];
        public List<Standing> pointsTable = new ArrayList<>();

        public boolean ended() {
            return endDate.before(new Date());
        }

        public String imageUrl() {
            return SERVER + "/images/" + image + ".png";
        }

        /** The gift page's address on this stand-in: the app shows it in a web view, which the server setting doesn't reach. */
        public String giftUrl(String base) {
            return base + "/gifts/" + tournamentId + ".html";
        }
    }

    /** A team's row of results in a tournament's points table. */
    public static final class Standing {
        public int teamId;
        public int won;
        public int lost;
        public int tied;
        public int noResult;
        public double netRunRate;
    }

    public static final class Team {
        public int teamId;
        public String teamName;
        public String shortTeamName;
        public int sportId;
        public List<TeamSquadDto> squad = new ArrayList<>();
    }

    /** A message the dashboard shows once, until the user acknowledges it (tournamentId 0: any tournament). */
    public static final class Notification {
        public int notificationId;
        public long userId;
        public int tournamentId;
        public String text;
    }

    private static final class Seed {
        List<User> users;
        List<Account> accounts;
        List<Tournament> tournaments;
        List<Team> teams;
        List<Notification> notifications;
    }

    public final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    public final Map<Integer, Team> teams = new LinkedHashMap<>();
    public final Map<Integer, Notification> notifications = new ConcurrentHashMap<>();
    private long nextUserId = 1;
    private int nextNotificationId = 1;

    Store(Backend backend) {
        Seed seed = Backend.seed("core.json", Seed.class);
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            u.joinDate = new Date(now - 30L * 86400000L);
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, u.userId + 1);
        }
        for (Tournament t : seed.tournaments) {
            t.startDate = new Date(now + t.startDays * 86400000L);
            t.endDate = new Date(now + t.endDays * 86400000L);
            tournaments.put(t.tournamentId, t);
        }
        for (Team t : seed.teams) {
            teams.put(t.teamId, t);
        }
        for (Account a : seed.accounts) {
            a.joinedAt = a.joined ? new Date(now - 20L * 86400000L) : null;
            accounts.put(a.userId + "/" + a.tournamentId, a);
        }
        for (Notification n : seed.notifications) {
            notify(n.userId, n.tournamentId, n.text);
        }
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

    /** The joined accounts of a tournament, best first (by total points). */
    public synchronized List<Account> standings(int tournamentId) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.tournamentId == tournamentId && a.joined) list.add(a);
        }
        list.sort((x, y) -> total(x) != total(y) ? Long.compare(total(y), total(x)) : Long.compare(x.userId, y.userId));
        return list;
    }

    /** A user's points in a tournament: available and blocked (staked). */
    public static long total(Account a) {
        return a.availablePoints + a.blockedPoints;
    }

    /** 1-based rank of the user among the tournament's joined users (0: not joined). */
    public int rank(long userId, int tournamentId) {
        List<Account> list = standings(tournamentId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userId == userId) return i + 1;
        }
        return 0;
    }

    public User user(long userId) {
        return users.get(userId);
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    public synchronized User userByReferralCode(String code) {
        for (User u : users.values()) {
            if (u.registered && u.referralCode != null && u.referralCode.equalsIgnoreCase(code.trim())) return u;
        }
        return null;
    }

    /** A new, not yet registered user with the email, a name from it and an own referral code. */
    public synchronized User newUser(String email) {
        User u = new User();
        u.userId = nextUserId++;
        u.email = email.trim();
        u.userName = u.email.contains("@") ? u.email.substring(0, u.email.indexOf('@')) : u.email;
        u.avatarId = (int) (u.userId % 22) + 1;
        String letters = (u.userName.replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase();
        u.referralCode = letters + u.userId;
        u.joinDate = new Date();
        users.put(u.userId, u);
        return u;
    }

    /** The users who registered with this user's referral code. */
    public synchronized List<User> referralsOf(long userId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.referredBy == userId && u.registered) list.add(u);
        }
        list.sort((x, y) -> Long.compare(x.userId, y.userId));
        return list;
    }

    /** Joins the user to the tournament; the first join gives the starting points (and a referred user's bonus). */
    public synchronized Account join(long userId, int tournamentId) {
        Account a = account(userId, tournamentId);
        a.joined = true;
        if (a.joinedAt == null) {
            a.joinedAt = new Date();
            a.availablePoints += JOIN_POINTS;
            User u = users.get(userId);
            if (u != null && u.referredBy != 0) a.referralBucket += USER_REFERRAL_BONUS;
        }
        return a;
    }

    /** Queues a dashboard message for the user; returns its id. */
    public synchronized int notify(long userId, int tournamentId, String text) {
        Notification n = new Notification();
        n.notificationId = nextNotificationId++;
        n.userId = userId;
        n.tournamentId = tournamentId;
        n.text = text;
        notifications.put(n.notificationId, n);
        return n.notificationId;
    }

    /** The oldest pending message for the user in the tournament, or null. */
    public synchronized Notification pendingNotification(long userId, int tournamentId) {
        Notification found = null;
        for (Notification n : notifications.values()) {
            if (n.userId == userId && (n.tournamentId == 0 || n.tournamentId == tournamentId)
                    && (found == null || n.notificationId < found.notificationId)) found = n;
        }
        return found;
    }
}
