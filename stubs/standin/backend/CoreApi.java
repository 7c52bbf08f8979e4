/*
 * Part of the stand-in backend (see Backend): the connectivity probe, pictures and gift pages, sign-in and
 * registration, the dashboard and points, tournaments and teams.
 */
package standin.backend;

import com.cytavio.whowins.dto.requestdto.UserTournamentInfoDto;
import com.cytavio.whowins.dto.responsedto.PointsTableDto;
import com.cytavio.whowins.dto.responsedto.RedeemPointsDto;
import com.cytavio.whowins.dto.responsedto.TeamDetailsDto;
import com.cytavio.whowins.dto.responsedto.TeamSquadDto;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.dto.responsedto.UserDetailsDto;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class CoreApi {
    private final Backend backend;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    CoreApi(Backend backend) {
        this.backend = backend;
        store = backend.store;
        backend.raw("/generate_204", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "0");
            Backend.send(exchange, 204, new byte[0]);
        });
        backend.raw("/images/", this::image);
        backend.raw("/gifts/", this::giftPage);

        backend.route("/api/Registration/CheckUser", req -> checkUser(req.body(UserDetailsDto.class)));
        backend.route("/api/Registration/ResentPasscode", req -> {
            resendPasscode(req.body(UserDetailsDto.class));
            return null;
        });
        backend.route("/api/Registration/RegisterUser", req -> registerUser(req.body(UserDetailsDto.class)));

        backend.route("/api/User/UserTournamentDashboard", req -> dashboard(req.body(UserTournamentInfoDto.class)));
        backend.route("/api/User/RefreshPoints", req -> {
            refreshPoints(req.paramLong("userId"), req.paramInt("TournamentId"));
            return null;
        });
        backend.route("/api/User/UpdateNotification", req -> {
            store.notifications.remove(req.paramInt("userNotificationId"));
            return null;
        });
        backend.route("/api/User/GetBucketDetails", req -> buckets(store.account(req.paramLong("UserId"), req.paramInt("TournamentId"))));
        backend.route("/api/User/RedeemFromBucket", req -> redeem(req.paramLong("UserId"), req.paramInt("TournamentId"),
                req.paramLong("Points"), req.paramInt("BucketType")));
        backend.route("/api/User/GetMyTournaments", req -> myTournaments(req.paramLong("UserId")));

        backend.route("/api/Sports/GetTournaments", req -> sportTournaments(req.paramInt("SportId"), req.paramLong("UserId")));
        backend.route("/api/Tournament/JoinTournament", req -> join(req.paramLong("UserId"), req.paramInt("TournamentId")));

        backend.route("/api/Team/GetTeams", req -> teams(req.paramInt("tournamentId")));
        backend.route("/api/Team/GetTeamSquad", req -> {
            Store.Team team = store.teams.get(req.paramInt("teamId"));
            return team == null ? new TeamSquadDto[0] : team.squad.toArray(new TeamSquadDto[0]);
        });
        backend.route("/api/Team/GetTeamPoints", req -> pointsTable(req.paramInt("tournamentId")));
    }

    // ---- sign-in ----

    private String newPasscode(Store.User user) {
        user.passCode = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("Passcode for " + user.email + ": " + user.passCode);
        return user.passCode;
    }

    /** Finds or makes the user by email and mails (prints) a new passcode. */
    private UserDetailsDto checkUser(UserDetailsDto dto) {
        if (dto == null || dto.Email == null || dto.Email.trim().isEmpty()) return null;
        UserDetailsDto reply;
        synchronized (store) {
            Store.User user = store.userByEmail(dto.Email);
            if (user == null) user = store.newUser(dto.Email);
            newPasscode(user);
            reply = details(user);
            reply.PassCode = user.passCode;
            reply.IsUserRegistered = user.registered;
            reply.IsDeviceRegistered = deviceRegisteredToOther(dto.DeviceUDID, user.userId);
        }
        reply.DeviceUDID = dto.DeviceUDID;
        reply.DeviceName = dto.DeviceName;
        reply.AppVersion = dto.AppVersion;
        reply.DeviceKey = dto.DeviceKey;
        reply.IsFacebookLogin = dto.IsFacebookLogin;
        return reply;
    }

    /** A device that another registered user signed up on gets no referral. */
    private boolean deviceRegisteredToOther(String deviceUDID, long userId) {
        if (deviceUDID == null || deviceUDID.isEmpty()) return false;
        for (Store.User u : store.users.values()) {
            if (u.registered && u.userId != userId && deviceUDID.equals(u.deviceUDID)) return true;
        }
        return false;
    }

    /** Mails (prints) again the passcode the sign-in holds: the app checks the one CheckUser gave it. */
    private void resendPasscode(UserDetailsDto dto) {
        Store.User user = dto == null ? null : dto.UserId > 0 ? store.user(dto.UserId) : dto.Email == null ? null : store.userByEmail(dto.Email);
        if (user == null) return;
        if (user.passCode == null) newPasscode(user);
        else System.out.println("Passcode for " + user.email + ": " + user.passCode);
    }

    /** Registers the user (checking the passcode and a referral code) and joins the tournament given. */
    private UserDetailsDto registerUser(UserDetailsDto dto) {
        UserDetailsDto reply = new UserDetailsDto();
        if (dto == null) return reply;
        synchronized (store) {
            Store.User user = dto.UserId > 0 ? store.user(dto.UserId) : null;
            if (user == null && dto.Email != null) user = store.userByEmail(dto.Email);
            if (user == null || (!dto.IsFacebookLogin && (user.passCode == null || !user.passCode.equals(dto.PassCode)))) {
                return reply;
            }
            String code = dto.ReferalCode == null ? "" : dto.ReferalCode.trim();
            Store.User referrer = code.isEmpty() ? null : store.userByReferralCode(code);
            boolean validCode = referrer != null && referrer.userId != user.userId;
            if (!user.registered && !code.isEmpty() && !validCode) {
                reply = details(user);
                reply.IsValidReferralCode = false;
                return reply;
            }
            if (!user.registered) {
                user.registered = true;
                user.joinDate = new java.util.Date();
                if (validCode) {
                    user.referredBy = referrer.userId;
                    for (Store.Tournament t : store.tournaments.values()) {
                        Store.Account a = store.account(referrer.userId, t.tournamentId);
                        if (a.joined && !t.ended()) a.referralBucket += Store.PARENT_REFERRAL_BONUS;
                    }
                    store.notify(referrer.userId, 0, user.userName + " joined with your referral code: "
                            + Store.PARENT_REFERRAL_BONUS + " points were added to your referral bucket.");
                }
            }
            user.deviceUDID = dto.DeviceUDID;
            user.deviceName = dto.DeviceName;
            user.deviceKey = dto.DeviceKey;
            user.appVersion = dto.AppVersion;
            Store.Tournament t = store.tournaments.get(dto.TournamentId);
            if (t != null && !t.ended()) store.join(user.userId, t.tournamentId);
            reply = details(user);
            reply.IsUserRegistered = true;
            reply.IsValidReferralCode = validCode;
            reply.TournamentId = dto.TournamentId;
            reply.IsJoined = t != null && store.account(user.userId, t.tournamentId).joined;
        }
        return reply;
    }

    private static UserDetailsDto details(Store.User user) {
        UserDetailsDto d = new UserDetailsDto();
        d.UserId = user.userId;
        d.UserName = user.userName;
        d.Email = user.email;
        d.AvatarId = user.avatarId;
        d.ReferalCode = user.referralCode;
        d.IsUserRegistered = user.registered;
        return d;
    }

    // ---- dashboard and points ----

    private Store.User registered(long userId) {
        Store.User user = store.user(userId);
        return user != null && user.registered ? user : null;
    }

    private UserDetailsDto dashboard(UserTournamentInfoDto info) {
        if (info == null) return null;
        Store.User user = registered(info.UserId);
        UserDetailsDto d;
        if (user == null) {
            d = new UserDetailsDto();
            d.UserName = "Guest";
        } else {
            d = details(user);
            user.appVersion = info.AppVersion;
            if (info.DeviceKey != null && !info.DeviceKey.isEmpty()) user.deviceKey = info.DeviceKey;
            if (info.DeviceUDID != null && !info.DeviceUDID.isEmpty()) user.deviceUDID = info.DeviceUDID;
            Store.Account a = store.account(user.userId, info.TournamentId);
            d.AvailablePoints = a.availablePoints;
            d.BlockedPoints = a.blockedPoints;
            d.IsJoined = a.joined;
            Store.Notification n = store.pendingNotification(user.userId, info.TournamentId);
            if (n != null) {
                d.NotificationId = n.notificationId;
                d.NotificationText = n.text;
            }
        }
        d.TournamentId = info.TournamentId;
        d.RefreshPoints = Store.REFRESH_POINTS;
        d.QuizCount = Store.quizCount.applyAsInt(user == null ? 0L : user.userId, info.TournamentId);
        return d;
    }

    /** Tops the available points up to the refresh level, when available and blocked points are below it. */
    private void refreshPoints(long userId, int tournamentId) {
        if (registered(userId) == null) return;
        synchronized (store) {
            Store.Account a = store.account(userId, tournamentId);
            if (a.joined && Store.total(a) < Store.REFRESH_POINTS) a.availablePoints = Store.REFRESH_POINTS;
        }
    }

    private static RedeemPointsDto buckets(Store.Account a) {
        RedeemPointsDto d = new RedeemPointsDto();
        d.AvailablePoints = (int) a.availablePoints;
        d.QuizBucket = a.quizBucket;
        d.ReferralBucket = a.referralBucket;
        d.LoyalityBucket = a.loyaltyBucket;
        return d;
    }

    /** Moves points from a bucket (1 quiz, 2 referral, 3 loyalty) to the available points; a refusal answers the unchanged buckets. */
    private RedeemPointsDto redeem(long userId, int tournamentId, long points, int bucketType) {
        synchronized (store) {
            Store.Account a = store.account(userId, tournamentId);
            if (registered(userId) != null && a.joined && points > 0) {
                if (bucketType == 1 && points <= a.quizBucket) {
                    a.quizBucket -= points;
                } else if (bucketType == 2 && points <= a.referralBucket) {
                    a.referralBucket -= points;
                } else if (bucketType == 3 && points <= a.loyaltyBucket) {
                    a.loyaltyBucket -= points;
                } else {
                    return buckets(a);
                }
                a.availablePoints += points;
                a.redeemedPoints += points;
            }
            return buckets(a);
        }
    }

    // ---- tournaments ----

    private TournamentDetailsDto tournament(Store.Tournament t, long userId) {
        TournamentDetailsDto d = new TournamentDetailsDto();
        d.TournamentId = t.tournamentId;
        d.TournamentName = t.tournamentName;
        d.ShortName = t.shortName;
        d.SportId = t.sportId;
        d.ImageURL = t.imageUrl();
        d.GiftURL = t.giftUrl(backend.base());
        d.PrizeSummary = t.prizeSummary;
        d.IsPointSystem = t.isPointSystem;
        d.ShowLiveScore = t.showLiveScore;
        d.StartDate = t.startDate;
        d.EndDate = t.endDate;
        d.UserJoined = store.standings(t.tournamentId).size();
        d.UserRank = userId > 0 ? store.rank(userId, t.tournamentId) : 0;
        return d;
    }

    private TournamentDetailsDto[] myTournaments(long userId) {
        List<TournamentDetailsDto> list = new ArrayList<>();
        if (registered(userId) != null) {
            for (Store.Tournament t : store.tournaments.values()) {
                if (!t.ended() && store.account(userId, t.tournamentId).joined) list.add(tournament(t, userId));
            }
        }
        return list.toArray(new TournamentDetailsDto[0]);
    }

    private TournamentDetailsDto[] sportTournaments(int sportId, long userId) {
        List<TournamentDetailsDto> list = new ArrayList<>();
        for (Store.Tournament t : store.tournaments.values()) {
            if (t.sportId == sportId && !t.ended()) list.add(tournament(t, userId));
        }
        return list.toArray(new TournamentDetailsDto[0]);
    }

    /** Joins a registered user to a running tournament; answers the user's points there (the app takes above 1 as joined), 0 when refused. */
    private long join(long userId, int tournamentId) {
        Store.Tournament t = store.tournaments.get(tournamentId);
        if (registered(userId) == null || t == null || t.ended()) return 0;
        return Store.total(store.join(userId, tournamentId));
    }

    // ---- teams ----

    private TeamDetailsDto[] teams(int tournamentId) {
        Store.Tournament t = store.tournaments.get(tournamentId);
        List<TeamDetailsDto> list = new ArrayList<>();
        if (t != null) {
            for (int id : t.teamIds) {
                Store.Team team = store.teams.get(id);
                TeamDetailsDto d = new TeamDetailsDto();
                d.TeamId = team.teamId;
                d.ShortTeamName = team.shortTeamName;
                list.add(d);
            }
        }
        return list.toArray(new TeamDetailsDto[0]);
    }

    /** The table from the results: cricket 2 points a win and 1 a tie or no result, football 3 a win and 1 a draw. */
    private PointsTableDto[] pointsTable(int tournamentId) {
        Store.Tournament t = store.tournaments.get(tournamentId);
        List<PointsTableDto> list = new ArrayList<>();
        if (t != null) {
            for (Store.Standing s : t.pointsTable) {
                PointsTableDto d = new PointsTableDto();
                d.TeamId = s.teamId;
                d.TeamName = store.teams.get(s.teamId).teamName;
                d.MatchWon = s.won;
                d.MatchLost = s.lost;
                d.MatchTied = s.tied;
                d.MatchNoResult = s.noResult;
                d.MatchPlayed = s.won + s.lost + s.tied + s.noResult;
                d.NetRunRate = s.netRunRate;
                d.Points = t.sportId == 2 ? 3 * s.won + s.tied : 2 * s.won + s.tied + s.noResult;
                list.add(d);
            }
        }
        list.sort((x, y) -> x.Points != y.Points ? y.Points - x.Points : Double.compare(y.NetRunRate, x.NetRunRate));
        return list.toArray(new PointsTableDto[0]);
    }

    // ---- pictures and pages ----

    /** /images/<name>.png: a small solid picture whose colour follows the name. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length()).replaceAll("\\.png$", "");
        if (name.isEmpty()) {
            Backend.send(exchange, 404, new byte[0]);
            return;
        }
        int h = name.hashCode() * 0x9E3779B1;
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        Backend.send(exchange, 200, png(160, 120, (h & 0x7F7F7F) + 0x303030));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(width);
        hd.writeInt(height);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    /** /gifts/<tournamentId>.html: the tournament's prizes as a plain page. */
    private void giftPage(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/gifts/".length()).replaceAll("\\.html$", "");
        Store.Tournament t = id.matches("\\d+") ? store.tournaments.get(Integer.parseInt(id)) : null;
        if (t == null) {
            Backend.send(exchange, 404, new byte[0]);
            return;
        }
        String html = "<html><head><title>" + t.tournamentName + " prizes</title></head><body><h2>" + t.tournamentName
                + "</h2><p>" + t.prizeSummary + "</p><p>" + store.standings(t.tournamentId).size()
                + " players are competing.</p></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        Backend.send(exchange, 200, html.getBytes(StandardCharsets.UTF_8));
    }
}
