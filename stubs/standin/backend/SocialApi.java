/*
 * Part of the stand-in backend (see Backend): leaderboards, user search, halls of fame, challenges, public and own
 * profiles, follows, prizes, gifts, tournament journeys, referrals and notification settings, computed from the
 * store and the seed data seed/social.json. Live scores are in SocialApiScores.
 */
package standin.backend;

import com.cytavio.whowins.dto.responsedto.ChallengeDetailsDto;
import com.cytavio.whowins.dto.responsedto.HOFDto;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.dto.responsedto.LeadingBoardDto;
import com.cytavio.whowins.dto.responsedto.NotificationSettingDto;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserPrizeDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserProfileDto;
import com.cytavio.whowins.dto.responsedto.UserProfileInfoDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentJourneyDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers each social route with the backend in its constructor and answers it from the store,
 * from PlayApi for running tournaments, and from the seed for past ones. Follow links, each user's
 * phone and name-changed flag, and the notification switches for each user and tournament are kept
 * only in in-memory concurrent maps, with the follows first filled from the seed. Past
 * tournaments' ranks, prizes and journeys are recomputed from the seed standings on each request,
 * while running tournaments take their ranks and points from the store.
 */
final class SocialApi {
    static final long DAY = 24L * 60 * 60 * 1000;

    /** seed/social.json */
    static final class Seed {
        int leaderboardPrizeCount;
        List<Past> pastTournaments;
        List<Challenge> challenges;
        List<long[]> follows;
        List<String> notificationTypes;
        String referralText;
        List<Team> teams;
        SocialApiScores.Cricket cricket;
        List<SocialApiScores.Football> football;
    }

    static final class Past {
        int id, sportId, startDaysAgo, endDaysAgo;
        String name, shortName, prizeSummary;
        List<Prize> prizes;
        List<PastMatch> matches;
        List<Standing> standings;
    }

    static final class Prize {
        int amount;
        String gift;
    }

    static final class PastMatch {
        int daysAgo, team1, team2, result;
    }

    /** A user's final standing in a past tournament; picks per match: team (0 none, 1, 2), stake, correct, incorrect, missed quizzes. */
    static final class Standing {
        long userId, points;
        String name;
        List<int[]> picks;
    }

    static final class Challenge {
        int tournamentId, number, prize;
        String text;
        Integer daysAgo;
        long winnerUserId;
        String winnerName;
    }

    /** A cricket team's id in the score feed. */
    static final class Team {
        int id, feedId;
    }

    /** What the module keeps per user beside Store.User. */
    static final class Extra {
        String phone;
        boolean nameUpdated;
    }

    private final Backend backend;
    private final Store store;
    final Seed seed;
    /** follower → the users it follows */
    private final Map<Long, Set<Long>> following = new ConcurrentHashMap<>();
    private final Map<Long, Extra> extras = new ConcurrentHashMap<>();
    /** "user/tournament" → notification type id (1-based, seed order) → on */
    private final Map<String, Map<Integer, Boolean>> notifications = new ConcurrentHashMap<>();

    SocialApi(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        this.seed = Backend.seed("social.json", Seed.class);
        for (long[] f : seed.follows) follows(f[0]).add(f[1]);

        backend.route("/api/Tournament/GetTournamentLeadingBoard", r -> leaderboard(r.paramInt("TournamentId")));
        backend.route("/api/User/GetUsers", r -> searchUsers(r.param("expression")));
        backend.route("/api/Tournament/GetPastTournaments", r -> pastTournaments());
        backend.route("/api/Tournament/GetHallOfFameUsers", r -> hallOfFame(r.paramInt("tournamentId")));
        backend.route("/api/Challenge/GetTodayChallenges", r -> challenges(r.paramInt("TournamentId"), false));
        backend.route("/api/Challenge/GetPastChallengeWinners", r -> challenges(r.paramInt("TournamentId"), true));
        backend.route("/api/User/GetPublicProfileData", r -> publicProfile(r.paramLong("profileUserId"), r.paramLong("loggedInUserId")));
        backend.route("/api/User/GetUserPrizes", r -> prizes(r.paramLong("userId"), false));
        backend.route("/api/User/GetUserGifts", r -> prizes(r.paramLong("userId"), true));
        backend.route("/api/User/GetUserFollowers", r -> friends(followers(r.paramLong("userId"))));
        backend.route("/api/User/GetFollowByUser", r -> friends(new ArrayList<>(follows(r.paramLong("userId")))));
        backend.route("/api/User/FollowUser", r -> {
            long follower = r.paramLong("FollowerUserId"), followed = r.paramLong("FollowUserId");
            if (follower != followed && user(follower) != null && user(followed) != null) follows(follower).add(followed);
            return null;
        });
        backend.route("/api/User/UnFollowUser", r -> {
            follows(r.paramLong("FollowerUserId")).remove(r.paramLong("FollowUserId"));
            return null;
        });
        backend.route("/api/User/GetUserTournamentJourney", r -> journey(r.paramInt("tournamentId"), r.paramLong("profileUserId")));
        backend.route("/api/User/GetUserProfile", r -> ownProfile(r.paramLong("userId")));
        backend.route("/api/User/UpdateUserProfile", r -> updateProfile(r.body(UserProfileInfoDto.class)));
        backend.route("/api/User/GetUserReferrals", r -> referrals(r.paramLong("UserId")));
        backend.route("/api/User/GetUserNotificationSettings", r -> notificationSettings(r.paramLong("UserId"), r.paramInt("TournamentId")));
        backend.route("/api/User/UpdateUserNotificationSetting", r -> {
            NotificationSettingDto[] changes = r.body(NotificationSettingDto[].class);
            if (changes != null) {
                for (NotificationSettingDto c : changes) {
                    Map<Integer, Boolean> settings = settings(c.UserId, c.TournamentId);
                    if (settings.containsKey(c.NotificationId)) settings.put(c.NotificationId, c.NotificationStatus);
                }
            }
            return null;
        });
        new SocialApiScores(backend, seed);
    }

    // ---- users and tournaments ----

    private Store.User user(long userId) {
        return store.users.get(userId);
    }

    private String name(long userId, String fallback) {
        Store.User u = user(userId);
        return u != null && u.userName != null ? u.userName : fallback;
    }

    private Extra extra(long userId) {
        return extras.computeIfAbsent(userId, k -> new Extra());
    }

    private Set<Long> follows(long follower) {
        return following.computeIfAbsent(follower, k -> ConcurrentHashMap.newKeySet());
    }

    private List<Long> followers(long userId) {
        List<Long> ids = new ArrayList<>();
        following.forEach((follower, set) -> {
            if (set.contains(userId)) ids.add(follower);
        });
        return ids;
    }

    static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    /** The store's running tournaments, by id. */
    private Map<Integer, Store.Tournament> running() {
        Map<Integer, Store.Tournament> map = new LinkedHashMap<>();
        for (Store.Tournament t : store.tournaments.values()) if (!t.ended()) map.put(t.tournamentId, t);
        return map;
    }

    private Past past(int tournamentId) {
        for (Past p : seed.pastTournaments) if (p.id == tournamentId) return p;
        return null;
    }

    // ---- leaderboard ----

    /** The users who joined the tournament in the store's order (total points: available + blocked), ranked. */
    List<LeadingBoardDto.User> ranking(int tournamentId) {
        LeadingBoardDto dto = new LeadingBoardDto();
        List<LeadingBoardDto.User> rows = new ArrayList<>();
        for (Store.Account a : store.standings(tournamentId)) {
            Store.User u = user(a.userId);
            if (u == null) continue;
            LeadingBoardDto.User row = dto.new User();
            row.UserId = u.userId;
            row.UserName = u.userName;
            row.AvatarId = u.avatarId;
            row.TotalPoints = Store.total(a);
            row.BlockedPoints = a.blockedPoints;
            row.RedeemPoints = a.redeemedPoints;
            Double accuracy = play() == null ? null : play().accuracy(u.userId, tournamentId);
            row.Accuracy = accuracy == null ? 0.0 : accuracy;
            row.UserRank = rows.size() + 1;
            rows.add(row);
        }
        return rows;
    }

    private PlayApi play() {
        return PlayApi.of(backend);
    }

    private LeadingBoardDto leaderboard(int tournamentId) {
        LeadingBoardDto dto = new LeadingBoardDto();
        dto.Users.addAll(ranking(tournamentId));
        Store.Tournament t = store.tournaments.get(tournamentId);
        dto.Title = (t != null ? t.tournamentName + " " : "") + "Leaderboard";
        return dto;
    }

    /** The user's finished matches in a running tournament (PlayApi's predictions and quizzes), one entry a day, newest first. */
    private UserTournamentJourneyDto[] playJourney(long userId, int tournamentId) {
        List<UserTournamentJourneyDto> days = new ArrayList<>();
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        if (play() != null) {
            for (PlayApi.JourneyMatch j : play().journey(userId, tournamentId)) {
                UserTournamentJourneyDto day = days.isEmpty() ? null : days.get(days.size() - 1);
                a.setTime(j.matchDate);
                if (day != null) b.setTime(day.JourneyDate);
                if (day == null || a.get(Calendar.YEAR) != b.get(Calendar.YEAR) || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR)) {
                    day = new UserTournamentJourneyDto();
                    day.JourneyDate = j.matchDate;
                    days.add(day);
                }
                UserTournamentJourneyDto.UserMatchDetail d = day.new UserMatchDetail();
                d.Team1Id = j.team1Id;
                d.Team2Id = j.team2Id;
                d.Team1Name = j.team1Name;
                d.Team2Name = j.team2Name;
                d.Team1ShortName = j.team1ShortName;
                d.Team2ShortName = j.team2ShortName;
                d.Question = "Who wins " + j.team1Name + " vs " + j.team2Name + "?";
                d.UserTeam = j.userTeam;
                d.MatchResultId = j.matchResultId;
                d.MatchStakePoints = (int) j.stakePoints;
                d.MatchEarnPoints = (int) j.earnPoints;
                d.CorrectQuizCount = j.correctQuiz;
                d.InCorrectQuizCount = j.incorrectQuiz;
                d.MissedQuizCount = j.missedQuiz;
                d.QuizPoints = (int) j.quizPoints;
                day.MatchDetails.add(d);
            }
        }
        java.util.Collections.reverse(days);
        return days.toArray(new UserTournamentJourneyDto[0]);
    }

    private InviteFriendsDto.Friend[] searchUsers(String expression) {
        List<Long> ids = new ArrayList<>();
        String q = expression == null ? "" : expression.trim().toLowerCase();
        if (q.length() >= 3) {
            for (Store.User u : store.users.values()) {
                if (u.registered && u.userName != null && u.userName.toLowerCase().contains(q)) ids.add(u.userId);
            }
        }
        ids.sort(Comparator.comparing(id -> user(id).userName.toLowerCase()));
        return friends(ids);
    }

    private InviteFriendsDto.Friend[] friends(List<Long> ids) {
        InviteFriendsDto dto = new InviteFriendsDto();
        List<InviteFriendsDto.Friend> list = new ArrayList<>();
        for (long id : ids) {
            Store.User u = user(id);
            if (u == null) continue;
            InviteFriendsDto.Friend f = dto.new Friend();
            f.UserId = (int) u.userId;
            f.AvatarId = u.avatarId;
            f.UserName = u.userName;
            f.Email = u.email;
            f.JoinDate = u.joinDate;
            list.add(f);
        }
        return list.toArray(new InviteFriendsDto.Friend[0]);
    }

    // ---- hall of fame and challenges ----

    private TournamentDetailsDto[] pastTournaments() {
        List<TournamentDetailsDto> list = new ArrayList<>();
        for (Past p : seed.pastTournaments) {
            TournamentDetailsDto t = new TournamentDetailsDto();
            t.TournamentId = p.id;
            t.TournamentName = p.name;
            t.ShortName = p.shortName;
            t.SportId = p.sportId;
            t.StartDate = daysAgo(p.startDaysAgo);
            t.EndDate = daysAgo(p.endDaysAgo);
            t.PrizeSummary = p.prizeSummary;
            t.IsPointSystem = true;
            t.UserJoined = p.standings.size();
            list.add(t);
        }
        list.sort(Comparator.comparing((TournamentDetailsDto t) -> t.EndDate).reversed());
        return list.toArray(new TournamentDetailsDto[0]);
    }

    /** A past tournament's final standings sorted by points; for a running one, the current leaders. */
    private HOFDto[] hallOfFame(int tournamentId) {
        List<HOFDto> list = new ArrayList<>();
        Past p = past(tournamentId);
        if (p != null) {
            List<Standing> standings = new ArrayList<>(p.standings);
            standings.sort(Comparator.comparingLong(s -> -s.points));
            for (Standing s : standings) list.add(hof(s.userId, name(s.userId, s.name), list.size() + 1, s.points));
        } else {
            for (LeadingBoardDto.User u : ranking(tournamentId)) {
                if (u.UserRank > seed.leaderboardPrizeCount) break;
                list.add(hof(u.UserId, u.UserName, u.UserRank, u.TotalPoints));
            }
        }
        return list.toArray(new HOFDto[0]);
    }

    private static HOFDto hof(long userId, String name, int rank, long points) {
        HOFDto h = new HOFDto();
        h.UserId = userId;
        h.UserName = name;
        h.UserRank = rank;
        h.AvailablePoints = points;
        return h;
    }

    private int rank(Past p, long userId) {
        List<Standing> standings = new ArrayList<>(p.standings);
        standings.sort(Comparator.comparingLong(s -> -s.points));
        for (int i = 0; i < standings.size(); i++) if (standings.get(i).userId == userId) return i + 1;
        return 0;
    }

    /** Today's challenges are dated today; winners of past ones by their day, newest first. */
    private ChallengeDetailsDto[] challenges(int tournamentId, boolean winners) {
        List<ChallengeDetailsDto> list = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < seed.challenges.size(); i++) {
            Challenge c = seed.challenges.get(i);
            if (c.tournamentId != tournamentId || (c.daysAgo != null) != winners) continue;
            ChallengeDetailsDto d = new ChallengeDetailsDto();
            d.ChallengeId = i + 1;
            d.Challenge = c.text;
            d.ChallengeNumber = c.number;
            d.Prize = c.prize;
            d.CreatedDate = new Date(today.getTimeInMillis() - (winners ? c.daysAgo : 0) * DAY);
            if (winners) {
                d.WinnerUserId = (int) c.winnerUserId;
                d.WinnerUserName = name(c.winnerUserId, c.winnerName);
            }
            list.add(d);
        }
        if (winners) list.sort(Comparator.comparing((ChallengeDetailsDto d) -> d.CreatedDate).reversed().thenComparingInt(d -> d.ChallengeNumber));
        return list.toArray(new ChallengeDetailsDto[0]);
    }

    // ---- profiles ----

    /** The tournaments the user played: past ones with a standing, running ones joined. */
    private List<UserTournamentDto> userTournaments(long userId) {
        List<UserTournamentDto> list = new ArrayList<>();
        for (Store.Tournament r : running().values()) {
            if (userId != 0 && !store.account(userId, r.tournamentId).joined) continue;
            UserTournamentDto t = new UserTournamentDto();
            t.TournamentId = r.tournamentId;
            t.TournamentName = r.tournamentName;
            t.ShortName = r.shortName;
            t.LeadingBoardPrizeCount = seed.leaderboardPrizeCount;
            t.UserRank = store.rank(userId, r.tournamentId);
            count(t, playJourney(userId, r.tournamentId));
            list.add(t);
        }
        for (Past p : seed.pastTournaments) {
            int rank = rank(p, userId);
            if (userId != 0 && rank == 0) continue;
            UserTournamentDto t = new UserTournamentDto();
            t.TournamentId = p.id;
            t.TournamentName = p.name;
            t.ShortName = p.shortName;
            t.UserRank = rank;
            t.IsTournamentEnd = true;
            t.LeadingBoardPrizeCount = p.prizes.size();
            count(t, pastJourney(p, userId));
            list.add(t);
        }
        return list;
    }

    private static void count(UserTournamentDto t, UserTournamentJourneyDto[] journey) {
        for (UserTournamentJourneyDto day : journey) {
            for (UserTournamentJourneyDto.UserMatchDetail m : day.MatchDetails) {
                if (m.MatchEarnPoints > 0) t.MatchWon++;
                else if (m.MatchEarnPoints < 0) t.MatchLost++;
            }
        }
    }

    private UserProfileDto publicProfile(long profileUserId, long loggedInUserId) {
        Store.User u = user(profileUserId);
        UserProfileDto dto = new UserProfileDto();
        if (u == null) return dto;
        dto.UserId = (int) u.userId;
        dto.AvatarId = u.avatarId;
        dto.UserName = u.userName;
        dto.Email = u.email;
        dto.ReferralCode = u.referralCode;
        dto.JoinDate = u.joinDate;
        dto.UserTournaments.addAll(userTournaments(profileUserId));
        for (UserPrizeDetailsDto p : prizes(profileUserId, false)) dto.TotalPrizeAmount += p.PrizeAmount;
        dto.GiftCount = prizes(profileUserId, true).length;
        dto.FollowerCount = followers(profileUserId).size();
        dto.FollowingCount = follows(profileUserId).size();
        dto.IsHistoryShow = loggedInUserId == profileUserId || follows(loggedInUserId).contains(profileUserId);
        return dto;
    }

    /** Cash prizes (past tournaments' places and challenges won) or gifts (past tournaments' places). */
    private UserPrizeDetailsDto[] prizes(long userId, boolean gifts) {
        List<UserPrizeDetailsDto> list = new ArrayList<>();
        for (Past p : seed.pastTournaments) {
            int rank = rank(p, userId);
            if (rank == 0 || rank > p.prizes.size()) continue;
            Prize prize = p.prizes.get(rank - 1);
            if (gifts ? prize.gift == null : prize.amount == 0) continue;
            list.add(prize(userId, p.id, p.name, p.shortName, gifts ? 0 : prize.amount, gifts ? prize.gift : null, daysAgo(p.endDaysAgo)));
        }
        if (!gifts) {
            for (ChallengeDetailsDto c : allWinners()) {
                if (c.WinnerUserId != userId) continue;
                int tournamentId = seed.challenges.get(c.ChallengeId - 1).tournamentId;
                Store.Tournament t = store.tournaments.get(tournamentId);
                list.add(prize(userId, tournamentId, t == null ? null : t.tournamentName, t == null ? null : t.shortName, c.Prize, null, c.CreatedDate));
            }
        }
        list.sort(Comparator.comparing((UserPrizeDetailsDto p) -> p.GiftDate).reversed());
        return list.toArray(new UserPrizeDetailsDto[0]);
    }

    private List<ChallengeDetailsDto> allWinners() {
        List<ChallengeDetailsDto> list = new ArrayList<>();
        Set<Integer> tournaments = new TreeSet<>();
        for (Challenge c : seed.challenges) tournaments.add(c.tournamentId);
        for (int tid : tournaments) list.addAll(List.of(challenges(tid, true)));
        return list;
    }

    private static UserPrizeDetailsDto prize(long userId, int tournamentId, String name, String shortName, int amount, String gift, Date date) {
        UserPrizeDetailsDto p = new UserPrizeDetailsDto();
        p.UserId = (int) userId;
        p.TournamentId = tournamentId;
        p.TournamentName = name;
        p.TournamentShortName = shortName;
        p.PrizeAmount = amount;
        p.GiftName = gift;
        p.GiftDate = date;
        return p;
    }

    private UserTournamentJourneyDto[] journey(int tournamentId, long userId) {
        Past p = past(tournamentId);
        return p != null ? pastJourney(p, userId) : playJourney(userId, tournamentId);
    }

    /** A past tournament's matches as the user predicted them, one day each, newest first. */
    private UserTournamentJourneyDto[] pastJourney(Past p, long userId) {
        Standing s = null;
        for (Standing x : p.standings) if (x.userId == userId) s = x;
        List<UserTournamentJourneyDto> days = new ArrayList<>();
        if (s == null) return new UserTournamentJourneyDto[0];
        for (int i = 0; i < p.matches.size() && i < s.picks.size(); i++) {
            PastMatch m = p.matches.get(i);
            int[] pick = s.picks.get(i);
            UserTournamentJourneyDto day = new UserTournamentJourneyDto();
            day.JourneyDate = daysAgo(m.daysAgo);
            UserTournamentJourneyDto.UserMatchDetail d = day.new UserMatchDetail();
            d.Team1Id = m.team1;
            d.Team2Id = m.team2;
            d.Team1Name = store.teams.get(m.team1).teamName;
            d.Team2Name = store.teams.get(m.team2).teamName;
            d.Team1ShortName = store.teams.get(m.team1).shortTeamName;
            d.Team2ShortName = store.teams.get(m.team2).shortTeamName;
            d.Question = "Who wins " + d.Team1Name + " vs " + d.Team2Name + "?";
            d.MatchResultId = m.result;
            d.UserTeam = pick[0];
            d.MatchStakePoints = pick[1];
            d.MatchEarnPoints = m.result == 5 || pick[0] == 0 ? 0 : pick[0] == m.result ? pick[1] : -pick[1];
            d.CorrectQuizCount = pick[2];
            d.InCorrectQuizCount = pick[3];
            d.MissedQuizCount = pick[4];
            d.QuizPoints = pick[2] * 50;
            day.MatchDetails.add(d);
            days.add(day);
        }
        days.sort(Comparator.comparing((UserTournamentJourneyDto d) -> d.JourneyDate).reversed());
        return days.toArray(new UserTournamentJourneyDto[0]);
    }

    // ---- own profile, referrals, notification settings ----

    private UserProfileInfoDto ownProfile(long userId) {
        Store.User u = user(userId);
        UserProfileInfoDto dto = new UserProfileInfoDto();
        if (u == null) return dto;
        Extra x = extra(userId);
        dto.UserId = (int) u.userId;
        dto.UserName = u.userName;
        dto.Email = u.email;
        dto.AvatarId = u.avatarId;
        dto.ReferalCode = u.referralCode;
        dto.PhoneNumber = x.phone;
        dto.JoinDate = u.joinDate;
        dto.IsUserNameUpdated = x.nameUpdated;
        return dto;
    }

    /** 1 saved; 0 when the user is unknown or the new name belongs to another user. The name changes once. */
    private synchronized int updateProfile(UserProfileInfoDto dto) {
        Store.User u = dto == null ? null : user(dto.UserId);
        if (u == null) return 0;
        Extra x = extra(u.userId);
        String name = dto.UserName == null ? "" : dto.UserName.trim();
        if (!x.nameUpdated && !name.isEmpty() && !name.equals(u.userName)) {
            for (Store.User other : store.users.values()) {
                if (other.userId != u.userId && name.equalsIgnoreCase(other.userName)) return 0;
            }
            u.userName = name;
            x.nameUpdated = true;
        }
        x.phone = dto.PhoneNumber;
        u.avatarId = dto.AvatarId;
        return 1;
    }

    private InviteFriendsDto referrals(long userId) {
        InviteFriendsDto dto = new InviteFriendsDto();
        Store.User u = user(userId);
        if (u != null && u.referralCode != null) dto.ReferralText = String.format(seed.referralText, u.referralCode);
        dto.Friends = new ArrayList<>(List.of(friends(referredBy(userId))));
        return dto;
    }

    /** The users who registered with the user's referral code. */
    private List<Long> referredBy(long userId) {
        List<Long> ids = new ArrayList<>();
        for (Store.User u : store.referralsOf(userId)) ids.add(u.userId);
        return ids;
    }

    private Map<Integer, Boolean> settings(long userId, int tournamentId) {
        return notifications.computeIfAbsent(userId + "/" + tournamentId, k -> {
            Map<Integer, Boolean> m = new LinkedHashMap<>();
            for (int i = 0; i < seed.notificationTypes.size(); i++) m.put(i + 1, true);
            return m;
        });
    }

    private NotificationSettingDto[] notificationSettings(long userId, int tournamentId) {
        List<NotificationSettingDto> list = new ArrayList<>();
        settings(userId, tournamentId).forEach((id, on) -> {
            NotificationSettingDto d = new NotificationSettingDto();
            d.NotificationId = id;
            d.UserId = (int) userId;
            d.TournamentId = tournamentId;
            d.NotificationStatus = on;
            d.NotificationType = seed.notificationTypes.get(id - 1);
            list.add(d);
        });
        return list.toArray(new NotificationSettingDto[0]);
    }
}
